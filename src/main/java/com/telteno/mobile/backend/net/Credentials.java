/*
 * Holds the unit id and other per-service parameters, the client id, and the session token with
 * its expiry in epoch seconds; BackendSession sets and clears the token, and requests read it.
 */
package com.telteno.mobile.backend.net;

import com.telteno.mobile.backend.fsio.ServiceType;

import junit.framework.Assert;

/**
 * 
 * User and device credentials passed to all server requests. Mutable.
 * 
 */
public class Credentials {

	private final String label;

	/**
	 * One slot per ServiceType; slot 0 holds the unit id, which getPrimaryParam returns.
	 */
	private final String[] params = new String[ServiceType.count()];

	private final String clientId;
	private String token;
	private long expiresAt = 0;

	public Credentials(String aUnitId, String aClientId) {

		Assert.assertNotNull(aUnitId);

		label = null;
		params[0] = aUnitId;
		clientId = aClientId;
	}

	public final String getToken() {
		Assert.assertNotNull(token);
		return token;
	}

	protected final boolean hasToken() {

		if (token == null) {
			return false;
		}

		if (token.length() <= 0) {
			return false;
		}

		return true;
	}

	protected final boolean isExpired() {

		// An expiry of 0 means no expiry is known, so the token counts as unexpired.
		if (expiresAt == 0) {
			return false;
		}
		
		long now = System.currentTimeMillis() / 1000;

		if (now >= expiresAt) {
			return true;	
		}
			
		return false;
	}

	protected final void clearToken() {
		// Empty rather than null, so hasToken fails on length while getToken's non-null assertion
		// still passes.
		token = "";
		expiresAt = 0;
	}

	public final void setToken(String aTicket, long aExpiresAt) {

		Assert.assertNotNull(aTicket);
		Assert.assertTrue(aTicket.length() > 0);
		Assert.assertTrue(aExpiresAt >= 0);

		token = aTicket;
		expiresAt = aExpiresAt;
	}

	public final void setParam(int aIndex, String aParam) {
		params[aIndex] = aParam;
	}
	
	public final String getParam(int aIndex) {
		return params[aIndex];
	}

	public final String getClientId() {
		return clientId;
	}

	public final String getPrimaryParam() {
		return "" + params[0];
	}

}
