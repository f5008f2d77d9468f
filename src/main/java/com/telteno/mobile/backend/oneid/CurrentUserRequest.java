package com.telteno.mobile.backend.oneid;

import java.net.HttpURLConnection;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

/**
 * GET request for the current user; the token goes in a Cookie header rather than the body, and
 * the response is parsed into a OneIdUser.
 */
public final class CurrentUserRequest extends OneidCommand
{
	private String authToken;

	/**
	 * Uses the given authentication token for the request.
	 * @param password the authentication token, must not be null
	 */
	public CurrentUserRequest(final String password)
	{
		super(HttpMethod.GET, "/OneID/user", "scim/v1/Users/current", (byte) 0);
		Assert.assertNotNull(password);
		this.authToken = password;
	}

	/**
	 * Uses the token of the request {@link Credentials Credentials}.
	 */
	public CurrentUserRequest()
	{
		super(HttpMethod.GET, "/OneID/user", "scim/v1/Users/current", (byte) 0);
	}

	@Override
	protected final boolean allowsRetry()
	{
		// Retries are never allowed for this request.
		return false;
	}
		
	@Override
	protected final void setEncodingHeader(final Credentials credentials, final HttpURLConnection connection)
	{
		super.setEncodingHeader(credentials, connection);

		// With no token given to the constructor, the credentials' token is used and then kept, so
		// later calls reuse it.
		if(this.authToken == null)
		{
			this.authToken = credentials.getToken();
		}

		connection.setRequestProperty("Cookie", "authenticationToken=" + this.authToken);
	}

	@Override
	protected final void parseJson(final JSONObject json) throws JSONException
	{
		this.result = new OneIdUser(json);
	}
}
