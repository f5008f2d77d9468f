package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.errors.SyncErrorCode;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * Backend exception carrying a OneidError that toLibraryError maps to a SyncErrorCode.
 */
public final class OneidException extends BackendException {

	private final OneidError error;
/**
 * OneidException class constructor.
 * @param message : error message.
 * @param error :  error code.
 */
	public OneidException(String message, OneidError error) {
		super(message);
		this.error = error;
		Logger.logVerbose("OneidBackendException", "OneidBackendException");
	}
/**
 * Returns Oneid error object.
 * @return error : OneidError value.
 */
	public final OneidError getError() {
		Logger.logVerbose("OneidBackendException", "getOneidError");
		return error;
	}
/**
 * Translates Oneid returned errors to Api compatible errors.
 * @param ex
 * @return SyncErrorCode.
 */
	public static SyncErrorCode toLibraryError(OneidException ex) {
		Assert.assertNotNull(ex);

		SyncErrorCode result = SyncErrorCode.ERROR_DEFAULT;
		switch(ex.error) {
			case NO_LOGIN_OPTIONS_FROM_IDP_QUERY: result = SyncErrorCode.ERROR_NO_LOGIN_OPTIONS_FROM_IDP_QUERY; break;
			case NO_UUID_FROM_USERS_QUERY: result = SyncErrorCode.ERROR_NO_UUID_FROM_USERS_QUERY; break;
			case AUTHENTICATION_FAILED: result = SyncErrorCode.ERROR_AUTHENTICATION_FAILED; break;
			case NOT_AUTHORIZED: result = SyncErrorCode.ERROR_NOT_AUTHORIZED; break;
		}

		return result;
	}
}
