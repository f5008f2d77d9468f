/*
 * Listener for the tracking checkbox: every change marks tracking opt-in in ClientPreferences,
 * whatever the new value, and returns true so the preference keeps the new value.
 */
package com.telteno.mobile.sync.preference;

import android.preference.Preference;

import com.telteno.mobile.sync.util.ClientPreferences;

final class TrackingPreferenceListener implements Preference.OnPreferenceChangeListener {

	final SettingsPreferenceFragment fragment;
	
	TrackingPreferenceListener(final SettingsPreferenceFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		ClientPreferences.markTrackingOptIn();
		return true;
	}

}
