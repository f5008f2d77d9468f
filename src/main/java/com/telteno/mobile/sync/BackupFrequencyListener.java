/*
 * Stores the changed preference value as the activity's deviceName, then calls createBackupFolder;
 * the change is always accepted.
 */
package com.telteno.mobile.sync;

import android.preference.Preference;

final class BackupFrequencyListener implements Preference.OnPreferenceChangeListener {
	final AutoBackupWizardPreferenceActivity activity;
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// A non-String value from the preference would throw ClassCastException here.
		activity.deviceName = (String)newValue;
		activity.createBackupFolder();
		return true;
	}

	BackupFrequencyListener(AutoBackupWizardPreferenceActivity activity2) {
		this.activity = activity2;
	}
}
