/*
 * Base for OneID JSON requests, whose URLs are built from the credentials' primary parameter, a
 * base path, a fixed "/2_0_0/" segment and a resource path. Headers add the client id, the current
 * date and, only when allowsRetry is true, the credentials' token. The buffered response is
 * decoded as UTF-8 JSON and handed to parseJson, which subclasses override to set result.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.backend.net.InvalidDataException;
import com.telteno.mobile.backend.net.UrlRequest;
import com.telteno.mobile.sync.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneidCommand extends UrlRequest {

    private final String basePath, resourcePath;

    protected Object result;

/**
 * Class constructor.
 * @param method
 * @param basePath
 * @param resourcePath
 */
    private OneidCommand(HttpMethod method, String basePath, String resourcePath) {
        super(method, true);

        this.basePath = basePath;
        this.resourcePath = resourcePath;
    }

    // The byte parameter is unused.
    protected OneidCommand(HttpMethod method, String basePath, String resourcePath, byte unused) {
        this(method, basePath, resourcePath);
    }
/**
 * Returns result parameter.
 * @return Object: result param.
 */
    public final Object getResult() {
        return result;
    }

    /** {@inheritDoc} */
    @Override
    protected String getBaseUrl(Credentials creds) {
        // For example, base path "/OneID/sso" and resource "discovery/providers" give the primary
        // parameter followed by "/OneID/sso/2_0_0/discovery/providers".
        return creds.getPrimaryParam() + basePath + "/2_0_0/" + resourcePath;
    }

    /** {@inheritDoc} */
    @Override
    protected void setEncodingHeader(Credentials creds, HttpURLConnection req) {
        super.setEncodingHeader(creds, req);
        req.addRequestProperty("User-Agent", creds.getClientId());
        req.addRequestProperty("Date", FsioCommand.httpDateNow());
        // Subclasses that return false from allowsRetry never send the X-Enc-Auth token header.
        if (allowsRetry()) {
            req.addRequestProperty("X-Enc-Auth", creds.getToken());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected List buildParams(Credentials creds) {
        return new ArrayList();
    }

    @Override
    public final void parseResponse(HttpURLConnection req)
    throws InvalidDataException, UnsupportedEncodingException {
        Logger.logVerbose("OneidBackendCommand", toString() + " parsing response");

        String responseBody = requestBody.toString("UTF-8");
        // The buffer is swapped for an empty one before parsing, so the next response starts fresh
        // even if this parse fails.
        requestBody = new ByteArrayOutputStream(100);
        try {
            JSONObject bodyJson = new JSONObject(responseBody);
            parseJson(bodyJson);

            Logger.logVerbose("OneidBackendCommand", this + " parsing succeeded");
        } catch (JSONException ex) {
            // Malformed JSON becomes an InvalidDataException that keeps the raw body text.
            throw new InvalidDataException("Invalid response", ex, responseBody);
        }
    }//end of parseResponse method

    /**
     * Does nothing by default, which leaves result null; subclasses build their result object
     * here.
     */
    protected void parseJson(JSONObject json) throws JSONException {
    }
}
