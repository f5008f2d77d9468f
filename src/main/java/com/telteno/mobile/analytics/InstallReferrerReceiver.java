/*
 * Broadcast receiver that copies the referrer extra of an incoming intent into client preferences,
 * as long as the value passes a length check.
 */
package com.telteno.mobile.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

public class InstallReferrerReceiver extends BroadcastReceiver {

	/**
	 * Catches the Google Play referrer info
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("referrer")) {
			final String referrer = intent.getStringExtra("referrer");
			// Null or empty referrers and any longer than 2000 characters are skipped, so a
			// 2001-character value leaves the stored preference unchanged.
			if (!TextUtils.isEmpty(referrer) && referrer.length() <= 2000) { 
				Logger.logDebug("InstallReferrerReceiver", "Saving Google Play campaign referrer info to preferences: " + referrer);
				ClientPreferences.setCampaignReferrer(intent.getStringExtra("referrer"));
			}

		}

	}
}
