/*
 * Asks the OneID discovery endpoint which identity providers exist for an app id and operator key,
 * sent as the two request parameters. The reply is stored in result as a ProviderDiscovery.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class OneidDiscoveryCommand extends OneidCommand {

	private final String appId, operatorKey;

	public OneidDiscoveryCommand(final String appId, final String operatorKey) {
		super(HttpMethod.GET, "/OneID/sso",
				"discovery/providers", (byte) 0);

		// Both values are required because buildParams puts them into every request.
		Assert.assertNotNull(appId);
		Assert.assertNotNull(operatorKey);
		
		this.appId = appId;
		this.operatorKey = operatorKey;
	}
    /** {@inheritDoc} */
	@Override
	protected final List buildParams(final Credentials creds) {
		List out = new ArrayList();
		out.add(new BasicNameValuePair("app_id", appId));
		out.add(new BasicNameValuePair("operator_key", operatorKey));
		return out;
	}
    /** {@inheritDoc} */
	@Override
	protected final boolean allowsRetry() {
    	// Returning false also keeps the base class from adding the token header to discovery
    	// requests.
    	return false;
    }
    /** {@inheritDoc} */
	@Override
    protected final void parseJson(final JSONObject json) throws JSONException {
        result = new ProviderDiscovery(json);
    }
}//end of OneidDiscoveryCommand class
