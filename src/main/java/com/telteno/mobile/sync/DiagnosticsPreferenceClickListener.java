/*
 * Drives the diagnostics-recording preference as a chain of dialogs. Every dialog reuses the
 * activity's single logDeleteDialog field and one fragment tag. A click while logging is on shows
 * a recording-stopped prompt, which StopRecordingCallback handles. A click while logging is off
 * first offers to delete old logs if any exist, and DeleteLogsCallback then leads on to the record
 * prompt. With no old logs the record prompt opens directly, and RecordDiagnosticsCallback starts
 * file logging when it is confirmed.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;
import android.preference.Preference;

import com.telteno.mobile.sync.dialogs.LogRecordDialogFragment;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

final class DiagnosticsPreferenceClickListener implements
            Preference.OnPreferenceClickListener {
        final AboutPreferenceActivity activity;

        private DiagnosticsPreferenceClickListener(AboutPreferenceActivity activity) {
            this.activity = activity;
        }

        /**
         * Package-visible entry point; the byte argument is ignored and only the activity is kept.
         */
        DiagnosticsPreferenceClickListener(AboutPreferenceActivity activity, byte unused) {
            this(activity);
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            // The state a click would switch to: true when logging is off now.
            final boolean nextLogState = !Logger.isLoggingEnabled();
            Logger.logDebug(AboutPreferenceActivity.tag, "next logState:" + nextLogState);

            // Both parts hold only while logging is on, so this is the stop path and the else
            // branch is the start path.
            if (!nextLogState && Logger.isLoggingEnabled()) {
                /*
                 * Logging is currently enabled. Prompt the user to send the
                 * logs.
                 */
                activity.dismissDeleteLogsDialog();
                // The previous dialog was just dismissed, so the activity holds and shows at most
                // one dialog under the shared tag.
                activity.logDeleteDialog = new LogRecordDialogFragment();
                activity.logDeleteDialog.setCallback(new StopRecordingCallback(this));

                final Bundle args = new Bundle();
                args.putString(LogRecordDialogFragment.TITLE_ARG, activity
                        .getString(R.string.RECORD_DIAGNOSTICS_STOPPED_TITLE_ANDROID));
                args.putString(LogRecordDialogFragment.BODY_TEXT_ARG, activity
                        .getString(R.string.RECORD_DIAGNOSTICS_STOPPED_LABEL_ANDROID));
                args.putString(LogRecordDialogFragment.POSITIVE_BUTTON_ARG, activity
                        .getString(R.string.SEND_LOGS_BUTTON_LABEL_ANDROID));
                args.putString(LogRecordDialogFragment.NEGATIVE_BUTTON_ARG, activity
                        .getString(R.string.OK));
                activity.logDeleteDialog.setArguments(args);
                activity.logDeleteDialog.show(activity.getFragmentManager(),
                        AboutPreferenceActivity.logConfirmationDialogTag);
            } else {
                // Logging is off, so existing log files decide whether a delete prompt comes
                // before the record prompt.
                final List logs = Logger.listLogFiles();
                if (logs.size() > 0) {
                    activity.dismissDeleteLogsDialog();
                    activity.logDeleteDialog = new LogRecordDialogFragment();
                    activity.logDeleteDialog.setCallback(new DeleteLogsCallback(this));

                    final Bundle args = new Bundle();
                    args.putString(LogRecordDialogFragment.TITLE_ARG, activity
                            .getString(R.string.DELETE_OLD_LOGS_TITLE_ANDROID));
                    // The body text fills the label's format specifier with the logger's total log
                    // size.
                    args.putString(LogRecordDialogFragment.BODY_TEXT_ARG, String.format(
                                activity.getString(R.string.DELETE_LOGS_LABEL_ANDROID),
                                Logger.getLogFilesSize()));
                    args.putString(LogRecordDialogFragment.POSITIVE_BUTTON_ARG, activity
                            .getString(R.string.YES));
                    args.putString(LogRecordDialogFragment.NEGATIVE_BUTTON_ARG, activity
                            .getString(R.string.NO));
                    activity.logDeleteDialog.setArguments(args);
                    activity.logDeleteDialog.show(activity.getFragmentManager(),
                            AboutPreferenceActivity.logConfirmationDialogTag);
                } else {
                    // No old logs to offer for deletion, so the record prompt is shown directly.
                    showRecordDiagnosticsDialog();
                }
            }
            // Returning false reports the click as not consumed, so the preference's default click
            // handling still runs.
            return false;
        }

        /**
         * Also called by DeleteLogsCallback once the delete prompt is answered. It dismisses the
         * current dialog and shows the start-recording prompt, whose answer goes to
         * RecordDiagnosticsCallback.
         */
        final void showRecordDiagnosticsDialog() {
            activity.dismissDeleteLogsDialog();
            activity.logDeleteDialog = new LogRecordDialogFragment();
            activity.logDeleteDialog.setCallback(new RecordDiagnosticsCallback(this));

            final Bundle args = new Bundle();
            args.putString(LogRecordDialogFragment.TITLE_ARG, activity
                    .getString(R.string.RECORD_DIAGNOSTICS_TITLE_ANDROID));
            args.putString(LogRecordDialogFragment.BODY_TEXT_ARG, activity
                    .getString(R.string.RECORD_DIAGNOSTICS_LABEL_ANDROID));
            args.putString(LogRecordDialogFragment.POSITIVE_BUTTON_ARG, activity
                    .getString(R.string.OK));
            args.putString(LogRecordDialogFragment.NEGATIVE_BUTTON_ARG, activity
                    .getString(R.string.CANCEL_ITEM_LABEL));
            activity.logDeleteDialog.setArguments(args);
            activity.logDeleteDialog.show(activity.getFragmentManager(),
                    AboutPreferenceActivity.logConfirmationDialogTag);
        }
    }
