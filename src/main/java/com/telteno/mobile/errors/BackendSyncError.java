/*
 * Turns a backend FsioException into an error broadcast intent whose message comes from the
 * exception's ErrorResponse, falling back to the basic SyncError intent when no response is
 * attached.
 */
package com.telteno.mobile.errors;

import android.content.Intent;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioException;

public final class BackendSyncError extends SyncError {
	
    /**
     * Converts an FsioException and build an error intent.
     *
     * @param errorClass
     * @param e
     */
    protected static Intent buildBackendErrorIntent(SyncErrorClass errorClass, FsioException e) {

        Intent errorIntent;
        String globalError;
        ErrorResponse errorResp = e.getError();
        if (errorResp != null) {
            errorIntent = new Intent("com.telteno.mobile.sync.ERROR_BROADCAST");
            String errorMessage = errorResp.getMessage ();
            String errorDetails = errorResp.getDetail ();
            errorIntent.putExtra (ERROR_CLASS_EXTRA, errorClass.name());
            SyncErrorCode errorCode = SyncError.errorCodeFor(e);
            errorIntent.putExtra(ERROR_VALUE_EXTRA, errorCode.name ());
            errorIntent.putExtra(ERROR_SHOULD_NOTIFY_USER_EXTRA, true);
            // The numeric code is the default text, a non-null message replaces it, and details
            // are appended after one space. For example, code 404 with detail d gives "404 d";
            // message m with detail d gives "m d"; an empty message with detail d gives "d", since
            // no space follows an empty string.
            globalError = Integer.toString(errorResp.getCode());
            if (errorMessage != null) {
                globalError = errorMessage;
            }
            if (errorDetails != null) {
                if (globalError.length() > 0) {
                    globalError = globalError + " ";
                }
                globalError += errorDetails;
            }

            errorIntent.putExtra(ERROR_MESSAGE_EXTRA, globalError);
        } else {
            errorIntent = buildErrorIntent(errorClass, e);
        }
        return errorIntent;
    }
    
    
	/**
	 * Not meant to be instantiated.
	 */
	protected BackendSyncError() {
		super(null);
	}


}
