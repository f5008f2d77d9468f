package com.telteno.mobile.sync;

import android.view.View;

import com.telteno.mobile.sync.util.Logger;

/**
 * Button handler on the retry screen that asks the retry activity to enable roaming.
 */
final class RetryRoamingListener implements View.OnClickListener {

	final RetryActivity activity;
	
	RetryRoamingListener(RetryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The request runs only while the retry activity is idle.
		if (RetryActivity.isRetryIdle(activity)) {
			Logger.logDebug("RetryActivity", "User selected to enable roaming..");

			RetryActivity.enableRoaming(activity);
		}		
	}
}
