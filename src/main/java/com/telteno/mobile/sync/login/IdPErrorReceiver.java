/*
 * Turns error broadcasts received while the identity-provider query activity is running into an
 * error display. Errors of class login-failed or connection-established are passed on unchanged.
 * Any other class is replaced by an application error of class login-failed that carries a
 * no-network sync exception. The result is shown through
 * ConnectionLostActivity.showErrorForBroadcast from the held activity, and broadcasts with any
 * other action are only logged.
 */
package com.telteno.mobile.sync.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.ApplicationSyncError;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.ConnectionLostActivity;
import com.telteno.mobile.sync.SyncException;
import com.telteno.mobile.sync.SyncErrorType;
import com.telteno.mobile.sync.util.Logger;

/**
 * Receives SyncErrors from login/subscription query activity.
 * 
 */
final class IdPErrorReceiver extends BroadcastReceiver {

	/**
	 * Activity received with.
	 */
	final IdPQueryActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	IdPErrorReceiver(final IdPQueryActivity activity) {
		// The activity is held so that the error screen can be started from it when a broadcast
		// arrives.
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// The action is dereferenced directly, so every intent delivered here must carry an
		// action.
		if (action.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {
			SyncError error = new SyncError(intent);
			final SyncErrorClass errorClass = error.getErrorClass();
			// any other error is handled as a failed login
			switch (errorClass) {
			case ERROR_CLASS_LOGIN_FAILED:
			case ERROR_CLASS_CONNECTION_ESTABLISHED:
				break;
			default:
				Logger.logDebug("IdPQueryActivity", "Got error " + errorClass.name()
				        + ", will handle this as " + SyncErrorClass.ERROR_CLASS_LOGIN_FAILED.name());
				// For example, a subscription-expired error that arrives here is rebuilt as
				// login-failed before it is shown.
				error = new ApplicationSyncError(ApplicationSyncError.buildApplicationErrorIntent(
				        SyncErrorClass.ERROR_CLASS_LOGIN_FAILED,
				        new SyncException("Login failed at IdP query.", SyncErrorType.NO_NETWORK)));
				break;
			}
			ConnectionLostActivity.showErrorForBroadcast(error, activity);
		} else {
			Logger.logDebug("IdPQueryActivity", "Unhandled broadcast: " + action);
		}
	}
}
