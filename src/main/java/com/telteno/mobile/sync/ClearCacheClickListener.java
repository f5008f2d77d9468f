/*
 * On a click, passes the fragment's tempCachePath to startClearing and returns true so the click
 * counts as handled.
 */
package com.telteno.mobile.sync;

import android.preference.Preference;

final class ClearCacheClickListener implements Preference.OnPreferenceClickListener {
	final ClearCachePreferenceFragment fragment;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		this.fragment.startClearing(this.fragment.tempCachePath);
		return true;
	}

	ClearCacheClickListener(ClearCachePreferenceFragment fragment2) {
		this.fragment = fragment2;
	}
}
