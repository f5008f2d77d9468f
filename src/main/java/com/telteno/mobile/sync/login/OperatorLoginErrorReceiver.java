/*
 * Receives error broadcasts during the operator login's user-info query and routes them to
 * OperatorLoginActivity. The connection-established class counts as a valid subscription, and the
 * subscription-expired class as an invalid one; each goes to a static handler on the activity and
 * returns. Any other class, or a null class, shows the error screen for the broadcast and finishes
 * the activity, and other actions are ignored.
 */
package com.telteno.mobile.sync.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.ConnectionLostActivity;
import com.telteno.mobile.sync.util.Logger;

/**
 * Broadcast receiver for get user info query errors.
 */
final class OperatorLoginErrorReceiver extends BroadcastReceiver {

	final OperatorLoginActivity activity;

	private OperatorLoginErrorReceiver(final OperatorLoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * The marker byte is not used; it only gives this package-visible constructor a signature
	 * distinct from the private one it delegates to.
	 */
	OperatorLoginErrorReceiver(final OperatorLoginActivity activity, final byte marker) {
		this(activity);
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {
			Logger.logDebug("OperatorLoginActivity", "Received SyncError.ERROR_BROADCAST");
			final SyncError error = new SyncError(intent);
			final SyncErrorClass errorClass = error.getErrorClass();
			// A null error class skips both checks and falls through to the generic error path
			// below.
			if (errorClass != null) {
                    if (SyncErrorClass.ERROR_CLASS_CONNECTION_ESTABLISHED == errorClass) {
                        Logger.logDebug("OperatorLoginActivity", "Subscription proved valid.");
                        OperatorLoginActivity.onSubscriptionValid(activity);
                        return;
                    } else if (SyncErrorClass.ERROR_CLASS_SUBSCRIPTION_EXPIRED == errorClass) {
                        Logger.logDebug("OperatorLoginActivity", "Subscription not valid.");
                        OperatorLoginActivity.onSubscriptionInvalid(activity);
                        return;
                    }
                }
                
                Logger.logDebug("OperatorLoginActivity", "Error during operator login.");
                // A new SyncError is built from the same intent for display, and the login
                // activity is then finished so the user does not return to it.
                ConnectionLostActivity.showErrorForBroadcast(new SyncError(intent), activity);
                activity.finish();
		}
	}
}
