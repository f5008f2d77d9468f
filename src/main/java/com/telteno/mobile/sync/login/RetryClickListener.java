package com.telteno.mobile.sync.login;

import android.view.View;

/**
 * On click listener for Retry button.
 */
final class RetryClickListener implements View.OnClickListener {

	final OperatorLoginActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	RetryClickListener(final OperatorLoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(final View v) {
		// Delegates to the activity's retry; the clicked view is not used.
		activity.retry();
	}

}
