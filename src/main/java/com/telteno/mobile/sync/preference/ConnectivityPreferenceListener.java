/*
 * Change listener for the Wi-Fi-only setting: every change broadcasts the offline-state update
 * action through the application context.
 */
package com.telteno.mobile.sync.preference;

import android.content.Intent;
import android.preference.Preference;

import com.telteno.mobile.sync.SyncApplication;

final class ConnectivityPreferenceListener implements Preference.OnPreferenceChangeListener {

	final SettingsPreferenceFragment fragment;
	
	ConnectivityPreferenceListener(final SettingsPreferenceFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final Intent offlineStateChangedIntent = new Intent("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_UPDATE_STATE");
        SyncApplication.getAppContext().sendBroadcast(offlineStateChangedIntent);
        
        // Returning true lets the preference store the new value.
        return true;
	}

}
