package com.telteno.mobile.sync;

import android.preference.Preference;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ClientPreferences;

/**
 * Stores the video backup choice and the automatic upload flag.
 */
final class VideoBackupToggleListener implements Preference.OnPreferenceChangeListener {
	final AutoBackupWizardPreferenceActivity activity;

	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Automatic upload follows the new value or the videos preference's checked state.
		ClientPreferences.setAutomaticUploadEnabled(((Boolean)newValue).booleanValue()
				|| activity.videosPreference.isChecked());
		ClientPreferences.setContentTypeEnabled(ContentType.MEDIA_VIDEO, ((Boolean)newValue).booleanValue());
		return true;
	}

	VideoBackupToggleListener(AutoBackupWizardPreferenceActivity activity2) {
		this.activity = activity2;
	}
}
