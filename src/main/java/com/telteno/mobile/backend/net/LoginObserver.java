package com.telteno.mobile.backend.net;

import java.io.IOException;

/**
 * This is observer device interested in login success/failure can register to.
 * 
 */
public interface LoginObserver {

	/**
	 * Called when a login attempt has failed.
	 *	 
	 * @param aError   exception in case of network error
	 * @param aLoginError  login error code
	 */
	void onLoginFailure(IOException aError, int aLoginError);

	/**
	 * Called when a new login is successfully made.
     */
	void onLoginSuccess();
}
