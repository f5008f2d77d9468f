/*
 * Requests an OAuth2 access token with a password grant. It posts to the credentials' primary
 * parameter plus "/as/token.oauth2" and reads access_token from the JSON reply into an
 * AccessToken.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OneidTokenCommand extends OneidCommand
{
	private static final String TAG = OneidTokenCommand.class.getSimpleName();
	
	private final String password;
	private final String clientPrefix, validatorPrefix;
	private final String clientSuffix, validatorSuffix;
	
	public OneidTokenCommand(final String password, final String cpre, final String vpre, final String csuf, final String vsuf) {
		// The paths are left empty because getBaseUrl is overridden and never uses them.
		super(HttpMethod.POST, "", "", (byte) 0);

		Logger.logDebug(TAG, "ctor");
		Assert.assertNotNull(password);
		
		this.password = password;
		
		this.clientPrefix = cpre;
		this.validatorPrefix = vpre;
		this.clientSuffix = csuf;
		this.validatorSuffix = vsuf;
	}

	/** {@inheritDoc} */
	@Override
	protected final String getBaseUrl(Credentials creds) {
		return creds.getPrimaryParam() + "/as/token.oauth2";
	}

	/** {@inheritDoc} */
	@Override
	protected final void setEncodingHeader(Credentials creds, HttpURLConnection req)
	{
		super.setEncodingHeader(creds, req);
	}
	
	/** {@inheritDoc} */
	@Override
	protected final List buildParams(Credentials creds)
	{
		// Each id joins its prefix, its suffix and a fixed ending: prefix "a" with suffix "b"
		// gives client id "abiap" and validator id "abextpasswd".
		String clientId = this.clientPrefix + this.clientSuffix + "iap";
		String validatorId = this.validatorPrefix + this.validatorSuffix + "extpasswd";
		
		List out = new ArrayList();
		out.add(new BasicNameValuePair("grant_type", "password"));
		// The username is always the fixed value "1"; only the password varies between requests.
		out.add(new BasicNameValuePair("username", "1"));
		out.add(new BasicNameValuePair("password", this.password));
		out.add(new BasicNameValuePair("scope", "profile"));
		out.add(new BasicNameValuePair("client_id", clientId));
		out.add(new BasicNameValuePair("validator_id", validatorId));
		return out;
	}

	/** {@inheritDoc} */
	@Override
	protected final boolean allowsRetry()
	{
		// With retry off, the base class does not add the token header either.
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	protected final void parseJson(JSONObject json) throws JSONException
	{
		result = new AccessToken(json);
	}
}
