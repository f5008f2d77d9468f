/*
 * Logs in with an OAuth bearer token instead of the signed or JSON variants of LoginCommand. The
 * URL points at the bearer endpoint, the operator id and ttl go through buildParams, and the token
 * goes in the Authorization header. Each construction also records its timestamp in a history
 * shared by all instances and asserts that logins are not arriving too often.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.sync.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLoginCommand extends LoginCommand
{
    private static final String TAG = OAuthLoginCommand.class.getSimpleName();
    /**
     * Static and created on first construction, so one stack holds the timestamps of up to the
     * last 30 logins across all instances.
     */
    private static BoundedStack requestHistory;

    public OAuthLoginCommand(String token) {
        super(token);

        if (null == requestHistory) {
            requestHistory = new BoundedStack();
        }

        requestHistory.push((new Date()).getTime());

        // Once the history is full, the mean interval between logins must exceed 4 seconds
        if (30 <= requestHistory.size()) {
            // lastElement is the newest push and firstElement the oldest, so with 30 entries the
            // span covers 29 intervals. A span of 116000 ms gives a mean of 4000, which fails the
            // strict comparison, while 145000 ms gives 5000 and passes.
            final long differenceSum = ((Long) requestHistory.lastElement() - (Long) requestHistory.firstElement());
            final long differenceMean = differenceSum / (requestHistory.size() - 1);

            Logger.logDebug(TAG, "mean: " + differenceMean + " for " + (requestHistory.size() - 1) + " login commands.");

            // A failed check throws from the constructor, so the command is never built.
            Assert.assertTrue("Login attempt frequency assert: " + differenceMean, (4000L < differenceMean));
        }
    }

    @Override
    protected final String getBaseUrl(Credentials credentials)
    {
        Assert.assertNotNull(credentials);
        Assert.assertNotNull(this.token);

        final String oauthUri = "v2/token/oauth/bearer?";

        // The base address comes from the TICKET parameter as in LoginCommand, but no ttl is
        // appended to the URL here; it is sent through buildParams.
        final String ticket = credentials.getParam(ServiceType.TICKET.getCode());

        return ticket + oauthUri;
    }

    @Override
    protected final List<NameValuePair> buildParams(Credentials credentials)
    {
        final List<NameValuePair> testParams = new ArrayList<>(2);

        final FsioSession session = (FsioSession)credentials;
        // The cast requires an FsioSession, whose getLabel value is sent as operator_id.
        testParams.add(new BasicNameValuePair("operator_id", session.getLabel()));

        testParams.add(new BasicNameValuePair("ttl", Integer.toString(DEFAULT_TTL)));

        return testParams;
    }

    @Override
    protected final void setEncodingHeader(Credentials credentials, HttpURLConnection connection)
    {
        FsioCommand.setCommonHeaders(credentials, connection);
        connection.setRequestProperty("connection", "keep-alive");
        // No signature or JSON is produced here; the bearer header alone carries the token.
        connection.setRequestProperty("Authorization", "Bearer " + token);
        final FsioSession fsioSession = (FsioSession)credentials;
        addDeviceIdHeader(fsioSession, connection);
    }

    @Override
    protected final void parseResponseBody(String jsonResponse) throws BackendException
    {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            response = new AuthToken(json);
        }
        catch (JSONException ex) {
            Logger.logError(TAG, "response parsing failed");
            throw new BackendException(ex.getMessage());
        }
    }
}
