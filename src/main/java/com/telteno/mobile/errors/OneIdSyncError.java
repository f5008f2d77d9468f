/*
 * Builds error broadcast intents for OneID exceptions, adding a message when the exception carries
 * an OneidError and otherwise reusing the basic SyncError intent.
 */
package com.telteno.mobile.errors;

import android.content.Intent;

import com.telteno.mobile.sync.util.Logger;

public final class OneIdSyncError extends SyncError {


	/**
	 * Builds an error intent for a oneId exception.

	 * @param errorClass
	 * @param e
	 */
	public static Intent buildOneIdErrorIntent(SyncErrorClass errorClass, com.telteno.mobile.backend.oneid.OneidException e) {
		Intent errorIntent;

		Logger.logDebug("SyncErrorOneid", "oneIdErrorBroadcast: " + errorClass.name() + " " + e.getMessage());
		com.telteno.mobile.backend.oneid.OneidError oneIdError = e.getError();
		if (oneIdError != null) {
			errorIntent = new Intent("com.telteno.mobile.sync.ERROR_BROADCAST");
			errorIntent.putExtra(SyncError.ERROR_CLASS_EXTRA, errorClass.name());
			errorIntent.putExtra(SyncError.ERROR_VALUE_EXTRA, errorCodeFor(e).name());
			errorIntent.putExtra(SyncError.ERROR_SHOULD_NOTIFY_USER_EXTRA, true);

			// The error object is joined through its toString, so error E with message m gives
			// "OneID error: E m"; a null exception message appears as the text null.
			String globalError = "OneID error: " + oneIdError + " " + e.getMessage();
			errorIntent.putExtra(ERROR_MESSAGE_EXTRA, globalError);
		} else {
			errorIntent = buildErrorIntent(errorClass, e);
		}
		return errorIntent;
	}

	/**
	 * Not meant to be instantiated.
	 */
	protected OneIdSyncError() {
		super(null);
	}
}
