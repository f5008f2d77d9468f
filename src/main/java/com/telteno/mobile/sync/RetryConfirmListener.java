/*
 * Retry button handler for the retry screen. It ends the activity with an OK result so the caller
 * retries.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.view.View;

import com.telteno.mobile.sync.util.Logger;

final class RetryConfirmListener implements View.OnClickListener {

	final RetryActivity activity;
	
	RetryConfirmListener(RetryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		// Taps are ignored unless the retry activity reports itself idle, so a running attempt
		// isn't cut short.
		if (RetryActivity.isRetryIdle(activity)) {
			Logger.logDebug("RetryActivity", "User selected RETRY.");

			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
