package com.telteno.mobile.sync;

import android.preference.Preference;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ClientPreferences;

/**
 * Saves the video backup toggle and updates the global auto-upload flag.
 */
final class VideoBackupToggleListener implements Preference.OnPreferenceChangeListener {
        final AutoBackupPreferenceActivity owner;

        VideoBackupToggleListener(AutoBackupPreferenceActivity owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            final boolean isChecked = (Boolean) newValue;
            ClientPreferences.setAutomaticUploadEnabled(
                    isChecked || owner.videosPreference.isChecked());
            // Only the video content type is changed here.
            ClientPreferences.setContentTypeEnabled(
                    ContentType.MEDIA_VIDEO, isChecked);

            // The refresh runs after both preference writes.
            owner.refreshBackupState();
            return true;
        }
    }
