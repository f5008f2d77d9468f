/*
 * Filters shared-preference change events down to one key. Subclasses implement the callback.
 * register and unregister attach this listener to the store that ClientPreferences returns, so
 * calls should be paired.
 */
package com.telteno.mobile.sync.util;

import android.content.SharedPreferences;

/**
 *  A helper class for listening to changes of a single preference key;
 *  subclasses implement the callback.
 */
public abstract class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected final String key;
	
	public PreferenceListener(String key){
		this.key = key;
	}
	
	public final void register(){
		// Attaches to the same store that ClientPreferences reads and writes, so only changes
		// there are seen.
		ClientPreferences.getPrefs().registerOnSharedPreferenceChangeListener(PreferenceListener.this);
	}
	
	public final void unregister(){
		ClientPreferences.getPrefs().unregisterOnSharedPreferenceChangeListener(PreferenceListener.this);
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String keyChanged) {
		// Events for every other key in the store are dropped here.
		if (keyChanged.equals(key)){
			onPreferenceValueChanged(sharedPreferences);
		}
	}

	protected abstract void onPreferenceValueChanged(SharedPreferences sharedPreferences);
}
