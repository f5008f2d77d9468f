/*
 * Cancel button handler for the retry screen. It ends the activity with a cancelled result.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.view.View;

import com.telteno.mobile.sync.util.Logger;

final class RetryCancelListener implements View.OnClickListener {

	final RetryActivity activity;
	
	RetryCancelListener(RetryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Taps are ignored unless the retry activity reports itself idle.
		if (RetryActivity.isRetryIdle(activity)) {
			Logger.logDebug("RetryActivity", "User selected CANCEL.");

			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
