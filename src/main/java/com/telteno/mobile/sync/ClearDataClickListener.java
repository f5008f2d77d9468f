/*
 * On a click, passes the fragment's offlineCachePath to startClearing and returns true so the
 * click counts as handled.
 */
package com.telteno.mobile.sync;

import android.preference.Preference;

final class ClearDataClickListener implements Preference.OnPreferenceClickListener {
	final ClearCachePreferenceFragment fragment;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		this.fragment.startClearing(this.fragment.offlineCachePath);
		return true;
	}

	ClearDataClickListener(ClearCachePreferenceFragment fragment2) {
		this.fragment = fragment2;
	}
}
