package com.telteno.mobile.sync;

import android.preference.Preference;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ClientPreferences;

/**
 * Stores the image backup choice and the automatic upload flag.
 */
final class ImageBackupToggleListener implements Preference.OnPreferenceChangeListener {
	final AutoBackupWizardPreferenceActivity activity;

	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Automatic upload stays on if images are enabled or the videos preference is checked.
		ClientPreferences.setAutomaticUploadEnabled(((Boolean)newValue).booleanValue()
				|| this.activity.videosPreference.isChecked());
		ClientPreferences.setContentTypeEnabled(ContentType.MEDIA_IMAGE, ((Boolean)newValue).booleanValue());
		return true;
	}

	ImageBackupToggleListener(AutoBackupWizardPreferenceActivity activity2) {
		this.activity = activity2;
	}
}
