/*
 * Broadcast receiver that logs each broadcast it receives and hands the context and intent to the
 * owning ConnectionLostActivity's handleIntent.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.util.Logger;

final class ConnectionLostReceiver2 extends BroadcastReceiver {
	final ConnectionLostActivity activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug("ConnectionLostActivity", "Received broadcast");
		activity.handleIntent(context, intent);
	}

	private ConnectionLostReceiver2(ConnectionLostActivity activity2) {
		this.activity = activity2;
	}

	/**
	 * The byte argument is ignored; this package-visible constructor only delegates to the private
	 * one.
	 */
	ConnectionLostReceiver2(ConnectionLostActivity activity2, byte b) {
		this(activity2);
	}
}
