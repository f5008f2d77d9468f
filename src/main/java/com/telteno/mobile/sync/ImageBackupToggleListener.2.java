package com.telteno.mobile.sync;

import android.preference.Preference;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ClientPreferences;

/**
 * Saves the image backup toggle and updates the global auto-upload flag.
 */
final class ImageBackupToggleListener implements Preference.OnPreferenceChangeListener {
        final AutoBackupPreferenceActivity owner;

        ImageBackupToggleListener(AutoBackupPreferenceActivity owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            final boolean isChecked = (Boolean) newValue;
            // Auto upload stays enabled if images or videos remain checked.
            ClientPreferences.setAutomaticUploadEnabled(
                    isChecked || owner.videosPreference.isChecked());
            ClientPreferences.setContentTypeEnabled(
                    ContentType.MEDIA_IMAGE, isChecked);

            // The state is refreshed after the preferences are saved, so it reflects the change.
            owner.refreshBackupState();

            return true;
        }
    }
