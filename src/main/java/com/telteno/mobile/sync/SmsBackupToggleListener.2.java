package com.telteno.mobile.sync;

import android.preference.Preference;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ClientPreferences;

/**
 * Saves the SMS backup toggle and keeps the global auto-upload flag in line with it.
 */
final class SmsBackupToggleListener implements Preference.OnPreferenceChangeListener {
        final AutoBackupPreferenceActivity activity;

        SmsBackupToggleListener(AutoBackupPreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // Auto upload stays on if either this toggle or the messages preference is checked.
            ClientPreferences.setAutomaticUploadEnabled((Boolean) newValue
                    || activity.messagesPreference.isChecked());
            ClientPreferences.setContentTypeEnabled(ContentType.SMS, (Boolean) newValue);
            // Turning on also marks SMS as selected; turning off leaves the selection as it was.
            if ((Boolean) newValue) {
                ClientPreferences.setContentTypeSelected(ContentType.SMS, true);
            }
            // The refresh comes after the preferences are written, so it sees the new values.
            activity.refreshBackupState();
            return true;
        }
    }
