package com.telteno.mobile.sync.login;

/**
 * Listener for authentication events from the web view
 */
public interface AuthenticationListener {
	/**
	 * Token was received.
	 * 
	 * @param token
	 *            received
	 */
	void onTokenReceived(String token);

	/**
	 * Called when login through the web view fails.
	 */
	void onLoginFailed();
}
