package com.telteno.mobile.sync;

import android.preference.Preference;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ClientPreferences;

/**
 * Stores the SMS backup choice and the automatic upload flag.
 */
final class SmsBackupToggleListener implements Preference.OnPreferenceChangeListener {
	final AutoBackupWizardPreferenceActivity activity;

	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Automatic upload stays on if this toggle or the messages preference is checked.
		ClientPreferences.setAutomaticUploadEnabled(((Boolean)newValue).booleanValue()
				|| this.activity.messagesPreference.isChecked());
		ClientPreferences.setContentTypeEnabled(ContentType.SMS, ((Boolean)newValue).booleanValue());
		// Sync is only switched on here; turning the toggle off leaves the sync flag as it was.
		if (((Boolean)newValue).booleanValue()) {
			ClientPreferences.setContentTypeSyncOn(ContentType.SMS, true);
		}
		return true;
	}

	SmsBackupToggleListener(AutoBackupWizardPreferenceActivity activity2) {
		this.activity = activity2;
	}
}
