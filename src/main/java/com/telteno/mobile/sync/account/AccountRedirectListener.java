package com.telteno.mobile.sync.account;

/**
 * Reports how the account page ended, with -1 meaning the redirect URL was reached.
 */
public interface AccountRedirectListener {

	/**
	 * Called when the redirect URL is reached or when the page fails to load.
	 * 
	 * @param errorCode the error code value, -1 when the redirect URL was reached.
	 */
	void onRedirectError( int errorCode );
}
