/*
 * Builds error broadcast intents for SyncException failures; received intents are turned back into
 * errors through the SyncError constructor.
 */
package com.telteno.mobile.errors;

import android.content.Intent;

import com.telteno.mobile.sync.SyncErrorType;
import com.telteno.mobile.sync.SyncException;
import com.telteno.mobile.sync.util.Logger;

public final class ApplicationSyncError extends SyncError {

	public ApplicationSyncError(Intent errorIntent) {
		super(errorIntent);
	}

	/**
	 * Builds an error intent for an application exception.

	 * @param errorClass
	 * @param e
	 */
	public static Intent buildApplicationErrorIntent(SyncErrorClass errorClass, SyncException e) {
		Intent errorIntent;

		// Both errorClass and e must be non-null, because this log line dereferences each of them.
		Logger.logDebug("SyncErrorApplication", 
				"applicationErrorBroadcast: " + errorClass.name() + " " + e.getMessage());
		// With an error type present, the intent also carries a message, for example type T and
		// message m give "Application error: T m"; without a type it falls back to the basic
		// intent, which has no message.
		SyncErrorType applicationErrorType = e.getErrorType();
		if (applicationErrorType != null) {
			errorIntent = new Intent("com.telteno.mobile.sync.ERROR_BROADCAST");
			errorIntent.putExtra(ERROR_CLASS_EXTRA, errorClass.name());
			errorIntent.putExtra(ERROR_VALUE_EXTRA, errorCodeFor(e).name());
			errorIntent.putExtra(ERROR_SHOULD_NOTIFY_USER_EXTRA, true);

			String globalError = "Application error: " + applicationErrorType + " " + e.getMessage();
			errorIntent.putExtra(ERROR_MESSAGE_EXTRA, globalError);
		} else {
			errorIntent = buildErrorIntent(errorClass, e);
		}
		return errorIntent;
	}



}
