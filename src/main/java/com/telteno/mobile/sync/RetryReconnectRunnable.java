package com.telteno.mobile.sync;

/**
 * Runs the reconnect step of the retry activity.
 */
final class RetryReconnectRunnable implements Runnable {

	final RetryActivity activity;
	
	RetryReconnectRunnable(RetryActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Retry connection.
	 */
	@Override
	public final void run() {
		// Delegates to the activity's static reconnect routine.
		RetryActivity.clearRetryRunnable(activity);	
	}
}
