/*
 * Login failure kinds; OneidException.toLibraryError maps each one to a SyncErrorCode.
 */
package com.telteno.mobile.backend.oneid;

public enum OneidError {
	NO_LOGIN_OPTIONS_FROM_IDP_QUERY,
	NO_UUID_FROM_USERS_QUERY,
	AUTHENTICATION_FAILED,
	NOT_AUTHORIZED;
}
