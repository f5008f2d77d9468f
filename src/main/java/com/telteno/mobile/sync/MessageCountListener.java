/*
 * Receives an SMS count and shows it as the summary of the messages preference on the auto-backup
 * screen.
 */
package com.telteno.mobile.sync;

import android.app.Activity;

import com.telteno.mobile.sync.backup.sms.SmsCountCallback;
import com.telteno.mobile.sync.util.Logger;

final class MessageCountListener implements SmsCountCallback {
        final AutoBackupPreferenceActivity owner;

        MessageCountListener(AutoBackupPreferenceActivity owner) {
            this.owner = owner;
        }

        @Override
        public final void onCountResult(int count) {
            final Activity activity = owner.getActivity();
            // The count may arrive after the screen has detached; with no activity, no strings can
            // be loaded and the result is dropped.
            if (activity != null) {
                Logger.logDebug(AutoBackupPreferenceActivity.tag, "messages: " + count);
                String summary;
                // Exactly one uses the singular string; zero and larger counts use the numbered
                // label, for example 12 messages.
                if (count == 1) {
                    summary = activity.getString(R.string.ONE_MESSAGE_LABEL);
                } else {
                    summary = String.format(activity.getString(
                                    R.string.NUMBER_OF_MESSAGES_LABEL, count));
                }
                owner.messagesPreference.setSummary(summary);
            }
        }
    }
