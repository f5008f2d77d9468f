/*
 * Exchanges a token for an AuthToken with a POST to the ticket service's v2/token endpoint. This
 * class's URL picks the admin_l1 or user branch from the session and carries ttl=3600.
 * setEncodingHeader authenticates in one of two ways. An enabled session gets a signed
 * x-authentication header. Otherwise, the token and the stored ticket are serialized as JSON and
 * handed to the inherited responseStream. A successful reply is parsed into response and an error
 * reply into user, both from the inherited requestBody buffer. The protected hooks let
 * OAuthLoginCommand replace the URL, parameters, headers and parsing.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.backend.net.ResultRequest;
import com.telteno.mobile.backend.net.StatusInfo;
import com.telteno.mobile.backend.net.StringUtil;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP POST for authentication.
 */
public class LoginCommand extends ResultRequest
{
    /**
     * Sent as the ttl value both here and in OAuthLoginCommand.
     */
    static final int DEFAULT_TTL = 3600;

    private static final String TAG = "FsioLoginCommand";
    protected final String token;

    /**
     * Filled only by parseResponseBody, and stays null after a failed or unrun request.
     */
    protected AuthToken response;
    /**
     * Filled only by onErrorResponse from the error body.
     */
    private ErrorResponse user;

    public LoginCommand(String token)
    {
        super(HttpMethod.POST);

        Assert.assertNotNull(token);
        this.token = token;
    }

    @Override
    public final StatusInfo getResult()
    {
        Assert.assertNotNull("Command failed or not executed yet", response);
        return response;
    }

    public final ErrorResponse getUser()
    {
        Assert.assertTrue("Request didn't fail", hasFailure());
        return user;
    }

    @Override
    protected String getBaseUrl(Credentials credentials)
    {
        Assert.assertNotNull(credentials);
        Assert.assertNotNull(token);

        // The TICKET code selects the base address from the credentials' parameters, and it is
        // joined with no separator. For a base B, a user session gets B +
        // "v2/token/psk1/user?ttl=3600".
        final String ticket = credentials.getParam(ServiceType.TICKET.getCode());
        // The cast assumes the credentials are an FsioSession; any other type throws
        // ClassCastException.
        final FsioSession session = (FsioSession)credentials;
        final boolean isAdminPortal = session.isActive();

        final String baseUrl = ticket + "v2/token/psk1/";
        final String baseUrlWithBranch = isAdminPortal ? baseUrl + "admin_l1?" : baseUrl + "user?";

        final List<NameValuePair> testParams = new ArrayList<>(2);

        testParams.add(new BasicNameValuePair("ttl", Integer.toString(DEFAULT_TTL)));

        // URLEncodedUtils turns the single pair into "ttl=3600".
        final String testParamsEncoded = URLEncodedUtils.format(testParams, "utf-8");

        return baseUrlWithBranch + testParamsEncoded;
    }

    @Override
    protected List<NameValuePair> buildParams(Credentials creds)
    {
        // There are no form parameters, because the ttl already travels in the query string built
        // by getBaseUrl.
        return new ArrayList<>();
    }

    @Override
    protected void setEncodingHeader(Credentials credentials, HttpURLConnection con)
    {
        final FsioSession session = (FsioSession)credentials;

        con.setRequestProperty("connection", "keep-alive");
        FsioCommand.setCommonHeaders(credentials, con);

        // Enabled sessions authenticate with an HMAC signature and a matching x-date. Otherwise,
        // the token and the ticket stored in ClientPreferences are packed into JSON.
        if(session.isEnabled()) {
            final String secretKey = session.getAccountId();
            final String ticket = session.getTicket();
            final String date = DateUtils.formatIso(new Date());
            final String path = "v2/token";

            // The signed text is the ticket, POST, the ISO date and the path joined by colons,
            // keyed with the session's getAccountId value. x-date carries the same date string
            // that was signed.
            con.setRequestProperty("x-authentication", "Uid " + ticket + ":" + computeSignature(secretKey, ticket, date, path));
            con.setRequestProperty("x-date", date);
        }
        else {
            final Map<String, String> map = new HashMap<>();
            map.put("AuthenticationToken", token);
            map.put("AuthorizationTicket", ClientPreferences.getTicket());
            final JSONObject jsonphrase = new JSONObject(map);

            final String str = jsonphrase.toString();
            try {
                final ByteArrayInputStream bos = new ByteArrayInputStream(str.getBytes("UTF-8"));

                // The UTF-8 bytes of the JSON go to the inherited responseStream field, and
                // Assert.fail turns an encoding failure into an assertion error.
                responseStream = bos;
            }
            catch (UnsupportedEncodingException e) {
                Logger.logError(TAG, "encode failed: " + Logger.stackTraceOf(e));
                Assert.fail("StringEntity does not support UTF-8 encoding");
            }

        }

        // Added on both branches, after the authentication headers.
        addDeviceIdHeader(session, con);
    }

    /**
     * Shared with OAuthLoginCommand; the header is skipped when getToken2 is null or empty.
     */
    protected static void addDeviceIdHeader(FsioSession session, HttpURLConnection con)
    {
        final String deviceId = session.getToken2();
        if ((null != deviceId) && (!deviceId.isEmpty())) {
            con.setRequestProperty("x-device-id", deviceId);
        }
    }

    @Override
    protected final void parseResponse(HttpURLConnection conn) throws BackendException, UnsupportedEncodingException
    {
        // The body is decoded from the inherited requestBody buffer as UTF-8 and handed to the
        // overridable parseResponseBody.
        String responseBodyStr = requestBody.toString("UTF-8");
        parseResponseBody(responseBodyStr);
    }

    @Override
    protected final void onErrorResponse(HttpURLConnection conn) throws BackendException, UnsupportedEncodingException
    {
        final String body = requestBody.toString("UTF-8");

        try {
            final JSONObject json = new JSONObject(body);
            // A JSON error body becomes the ErrorResponse returned by getUser. A non-JSON body is
            // logged and rethrown as BackendException, with user left unset.
            user = FsioCommand.buildError(json);
        }
        catch (JSONException ex) {
            Logger.logError(TAG, "error parsing failed");
            throw new BackendException(ex.getMessage());
        }
    }

    protected void parseResponseBody(String jsonStr) throws BackendException
    {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Any missing AuthToken field surfaces here as JSONException and is rethrown as
            // BackendException, leaving response null.
            response = new AuthToken(json);
        }
        catch (JSONException ex) {
            Logger.logError(TAG, "response parsing failed");
            throw new BackendException(ex.getMessage());
        }
    }

    /**
     * Returns the hex form of an HMAC-SHA256 over "ticket:POST:date:path" keyed with secretKey, so
     * ticket T and date D with path v2/token sign "T:POST:D:v2/token". Either caught exception is
     * only logged, and null is returned.
     */
    private static String computeSignature(String secretKey, String ticket, String date, String path)
    {

        byte[] signature = null;
        String signatureHex = null;

        try {
            signature = HmacSha256.hmacSha256(secretKey.getBytes("utf-8"), (ticket
                + ":POST:" + date + ":" + path).getBytes("utf-8"));
            signatureHex = StringUtil.toHex(signature);
        } catch (NoSuchAlgorithmException e) {
            Logger.logError(TAG, "sign failed: " + e);
        } catch (UnsupportedEncodingException e) {
            Logger.logError(TAG, "encoding failed: " + e);
        }

        return signatureHex;
    }
}
