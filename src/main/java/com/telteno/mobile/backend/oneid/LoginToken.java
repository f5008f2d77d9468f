package com.telteno.mobile.backend.oneid;

import java.util.Date;

/**
 * Token, max-age and expiry date read from the Set-Cookie header of a OneID login response.
 */
final class LoginToken {

	/**
	 * maxAge and expiry are kept as read; nothing here checks that they agree.
	 */
	private final int maxAge;
	private final String authToken;
	private final Date expiry;

	LoginToken(int maxAge, String authToken, Date expiry) {
		this.maxAge = maxAge;
		this.authToken = authToken;
		this.expiry = expiry;
	}

	final int getMaxAge() {
		return maxAge;
	}

	final String getAuthToken() {
		return authToken;
	}

	final Date getExpiry() {
		return expiry;
	}
}
