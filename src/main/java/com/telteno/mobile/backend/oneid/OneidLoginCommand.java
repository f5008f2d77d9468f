/*
 * Base for OneID login requests that send a user token in the Authorization header. On success the
 * body is not read: the Set-Cookie header must carry an authenticationToken and an Expires date.
 * These become a LoginToken, which is wrapped in an OneidLoginSession and stored as the result.
 * Error responses are only logged, noting whether the body parses as JSON.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.CookieUtil;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.backend.net.ResultRequest;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class OneidLoginCommand extends ResultRequest {
	
	protected final String servicePath, endpoint;
	protected final String authToken;
/**
 * Class constructor.
 * @param method : HttpMethod type.
 * @param authToken : Authentication token parameter.
 * @param servicePath : Service path.
 * @param endpoint : EndPoint value.
 */
	protected OneidLoginCommand(HttpMethod method, String authToken, String servicePath, String endpoint) {
		super(method);

		// The token is required because setEncodingHeader puts it into every request.
		Assert.assertNotNull(authToken);
		this.authToken = authToken;
		this.servicePath = servicePath;
		this.endpoint = endpoint;
	}
	/** {@inheritDoc} */
	@Override
	protected String getBaseUrl(Credentials creds) {
		return creds.getParam(0) + servicePath + "/2_0_0/" + endpoint;
	}

	/** {@inheritDoc} */
	@Override
	public void setEncodingHeader(Credentials creds, HttpURLConnection req)
	{
		// These headers replace any earlier values, and the base class is not called, so only
		// Date, User-Agent and Authorization are set here.
		Assert.assertNotNull(authToken);
		
		req.setRequestProperty("Date", FsioCommand.httpDateNow());
		req.setRequestProperty("User-Agent", creds.getClientId());
		req.setRequestProperty("Authorization", "user " + authToken);
	}

	/** {@inheritDoc} */
	@Override
	protected final List buildParams(Credentials creds)
	{
		return new ArrayList();
	}
	
	/** {@inheritDoc} */
	@Override
	public final void parseResponse(HttpURLConnection req) throws BackendException
	{
	    // Any missing or unparsable cookie part throws BackendException before a result is set.
	    LoginToken loginToken = parseLoginCookie(req);

	    result = new OneidLoginSession(loginToken);
	}//end of parseResponse method
	
	/** {@inheritDoc} */
	@Override
	protected final void onErrorResponse(HttpURLConnection req) throws UnsupportedEncodingException {
		
		if (requestBody != null) {
			String responseBody = requestBody.toString("UTF-8");
			if (responseBody != null) {
				try {
					// The parsed object is discarded; parsing only decides which log line is
					// written.
					new JSONObject(responseBody);
					Logger.logVerbose("FsioBackendCommand", "error body: " + responseBody);
				}
				catch (JSONException ex) {
					Logger.logVerbose("FsioBackendCommand", "error body not parsed.");
				}
			}
		}
	}

	private static LoginToken parseLoginCookie(HttpURLConnection req)
	throws BackendException {
		// Parse required items from cookie
		String responseCookie = req.getHeaderField("Set-Cookie");
		// The cookie header, the token and the expiry are checked in that order, and the first one
		// missing is the one reported.
		if (responseCookie == null) {
			throw new BackendException("No result cookie in OneID response");
		}

		String oneidToken = CookieUtil.findFirstGroup(responseCookie,
				"authenticationToken=(.*)");
		if (oneidToken == null) {
			throw new BackendException("No authentication token in OneID response.");
		}

		String expiryString = CookieUtil.findFirstGroup(responseCookie, "Expires=(.*)");
		if (expiryString == null) {
			throw new BackendException("No expiry date in OneID response.");
		}
		// Define exp.date parse format
		try {
		// The expiry must read as weekday, day-month-year, time and zone, with English day and
		// month names fixed by Locale.US whatever the device locale.
		SimpleDateFormat expiryFormat = new SimpleDateFormat(
				"EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
		Logger.logDebug("OneidLoginCommand", "TOKEN DATE:"+expiryString);
		Date expiryDate = expiryFormat.parse(expiryString);

		// Parse max-age information
		Calendar now = Calendar.getInstance();
		long deltaInMillis = expiryDate.getTime() - now.getTimeInMillis();

		// Remaining lifetime in whole seconds, clamped to the range 0 to Integer.MAX_VALUE: an
		// expiry 90,500 ms ahead gives 90, and one already past gives 0.
		int maxAgeInSeconds = (int) Math.max(0,
				Math.min(Integer.MAX_VALUE, deltaInMillis / 1000));

		// Clear stored cookies
		CookieUtil.clearCookies(SyncApplication.getAppContext());

		// Stored cookies were cleared just above only because the date parsed; on a ParseException
		// they are left untouched.
		return new LoginToken(maxAgeInSeconds, oneidToken, expiryDate);
		}
		catch (ParseException e) {
			// The ParseException is not chained, so only this message reaches the caller.
			throw new BackendException("No expiry date in parsable format.");
		}
		
	}
}
