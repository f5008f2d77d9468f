/*
 * Base for JSON requests to the FSIO service APIs, built on UrlRequest. A subclass picks the HTTP
 * method, service, component and endpoint. getBaseUrl joins these with the service URL stored in
 * the session, and setEncodingHeader adds the ticket and common headers. Response text is parsed
 * as JSON into parseSuccessBody, or through onErrorResponse into parseErrorBody. The resulting
 * ErrorResponse is kept for getError, and buildError also reacts to codes for revoked or invalid
 * authorization.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.backend.net.InvalidDataException;
import com.telteno.mobile.backend.net.RequestState;
import com.telteno.mobile.backend.net.UrlRequest;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FsioCommand extends UrlRequest {

    protected final ServiceType service;
    protected final String component;
    protected final String endpoint;
    private ErrorResponse error;

    protected FsioCommand(HttpMethod _method, ServiceType _service, String _component, String _endpoint) {
        this(true, _method, _service, _component, _endpoint);
    }

    protected FsioCommand(boolean _allowsRetry, HttpMethod _method, ServiceType _service, String _component, String _endpoint) {
        super(_method, _allowsRetry);
        service = _service;
        component = _component;
        endpoint = _endpoint;
    }

    public final ErrorResponse getError() {
        // Calling this before a failure is recorded trips the JUnit assertion.
        Assert.assertTrue("Request didn't fail", hasFailure());
        return error;
    }

    public final void handleFailure(FsioException fe) {
        Logger.logInfo("FsioBackendCommand", "request completed due to failure");
        // Sets the inherited state and failure fields and copies the exception's ErrorResponse,
        // which getError then returns.
        state = RequestState.COMPLETED;
        failure = fe;
        error = fe.getError();
    }

    @Override
    protected String getBaseUrl(Credentials session) {
        // Example: service URL "<base>/", component "files" and endpoint "list" give
        // "<base>/files/1_0_0/list". No separator is added before the component, so the stored
        // service URL must end in a slash.
        return session.getParam(service.getCode()) + component + "/1_0_0/" + endpoint;
    }

    @Override
    protected void setEncodingHeader(Credentials session, HttpURLConnection conn) {
        super.setEncodingHeader(session, conn);
        // The ticket header is sent only by requests that allow retry, and its value is the
        // session token.
        if (allowsRetry()) {
            conn.setRequestProperty("X-Application-Ticket", session.getToken());
        }
        setCommonHeaders(session, conn);
    }

    public static void setCommonHeaders(Credentials session, HttpURLConnection conn) {
        // session must be an FsioSession, or this cast throws ClassCastException.
        String dac = ((FsioSession) session).getDac();
        if (dac != null) {
            conn.setRequestProperty("X-DAC", dac);
        }
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("User-Agent", session.getClientId());
        conn.setRequestProperty("Date", httpDateNow());
    }

    @Override
    protected List buildParams(Credentials session) {
        return new ArrayList();
    }

    @Override
    protected void parseResponse(HttpURLConnection conn) throws IOException {
        Logger.logVerbose("FsioBackendCommand", this.toString() + " parsing response");
        // The text in requestBody is decoded as UTF-8 and then parsed. Malformed JSON becomes an
        // InvalidDataException that carries the raw body.
        String body = requestBody.toString("UTF-8");
        try {
            JSONObject json = new JSONObject(body);
            parseSuccessBody(json);
            Logger.logVerbose("FsioBackendCommand", this + " parsing succeeded");
        } catch (JSONException ex) {
            throw new InvalidDataException("Invalid response", ex, body);
        }
    }

    /**
     * Hook for subclasses; by default a successful body is ignored.
     */
    protected void parseSuccessBody(JSONObject json) throws BackendException, JSONException {
    }

    @Override
    protected void onErrorResponse(HttpURLConnection conn) throws IOException {
        Logger.logVerbose("FsioBackendCommand", this.toString() + " parsing failed response");
        String body = requestBody.toString("UTF-8");
        try {
            JSONObject json = new JSONObject(body);
            parseErrorBody(json);
            Logger.logVerbose("FsioBackendCommand", this + " parsing error message succeeded");
        } catch (JSONException e) {
            throw new InvalidDataException("Invalid error response", e, body);
        }
    }

    /**
     * Subclasses may override this to read more fields. The default stores the parsed
     * ErrorResponse for getError.
     */
    protected void parseErrorBody(JSONObject json) throws JSONException {
        error = buildError(json);
    }

    static ErrorResponse buildError(JSONObject json) throws JSONException {
        // code is required, so a body without an integer code throws JSONException. The other
        // fields use optString and become empty strings when absent.
        int code = json.getInt("code");
        String detail = json.optString("detail");
        String message = json.optString("message");
        String status = json.optString("status");
        String reason = json.optString("reason");
        Logger.logWarn("FsioBackendCommand", "error code: " + Integer.toString(code) + ", detail: \"" + detail
                + "\", message: \"" + message + "\", status: \"" + status + "\", reason: \"" + reason + "\"");
        // called for its logging and relogin side effects; the result is not needed here
        isRevocationCode(code);
        
        return new ErrorResponse(code, detail, message, status, reason);
    }
 
    public static final boolean isRevocationCode(int code) {
        boolean ret = false;
        
        // 128 and 104 count as revocation and return true. 169 and 170 start a relogin through the
        // application context but return false. Every other code returns false with no side
        // effect.
        if (128 == code || 104 == code) {
            Logger.logDebug("FsioBackendCommand", "Revocation check triggered");
            ret = true;
        } else if (169 == code || 170 == code) {
            Logger.logDebug("FsioBackendCommand", "Authorization information invalid or missing, start FSIO relogin");
            SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
            app.reloginIfNeeded();
        }

        return ret;
    }

    public static String httpDateNow() {
        Date dNow = new Date();
        // A new SimpleDateFormat on each call avoids sharing formatter state. English day and
        // month names and a numeric zone offset such as "+0100" are used.
        SimpleDateFormat ft = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        return ft.format(dNow);
    }

    public static String boolToString(boolean val) {
        // Capitalized "True" and "False", unlike the lowercase form from Boolean.toString.
        return val ? "True" : "False";
    }

}
