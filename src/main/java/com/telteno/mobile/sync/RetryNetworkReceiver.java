/*
 * Receiver that forwards broadcasts of one action to the retry activity's `handleBroadcast`.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receiver that forwards broadcasts of the given action to the retry activity.
 */
final class RetryNetworkReceiver extends BroadcastReceiver {

	final RetryActivity activity;
	/**
	 * This filter is built from the single action string given at construction and used for
	 * registration.
	 */
	final IntentFilter filter;

	RetryNetworkReceiver(RetryActivity activity, String type, byte unused) {
		this(activity, type);
	}

	/**
	 * Register and unregister both go through the retry activity. Each register should be paired
	 * with one unregister on the same receiver.
	 */
	static void unregister(RetryNetworkReceiver receiver) {
		receiver.activity.unregisterReceiver(receiver);
	}

	static void register(RetryNetworkReceiver receiver) {
		receiver.activity.registerReceiver(receiver, receiver.filter);
	}
	
	private RetryNetworkReceiver(RetryActivity activity, String type) {
		this.activity = activity;
		this.filter = new IntentFilter(type);		
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		RetryActivity.handleBroadcast(activity, intent);
	}	
}
