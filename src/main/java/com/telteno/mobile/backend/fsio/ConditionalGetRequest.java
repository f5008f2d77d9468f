package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * GET request that sends an If-None-Match header and records the
 * response status and ETag.
 */

public class ConditionalGetRequest extends FsioV2Request {

    /**
     * Conditional GET over group access; callers read hasResponded, isNotModified, isNotFound,
     * isOk and getEtag after execution.
     */
    private static final String TAG = ConditionalGetRequest.class.getSimpleName();

    private boolean responded;
    private boolean notModified;
    private boolean notFound;
    private boolean ok;
    private String etag;
    private JsonResult response;
    private final String ifNoneMatch;

    /** Create a GET request using group access.
     * @param groupKey  Group access key
     * @param path      relative path to get
     * @param etag      etag to send to server a If-None-Match header (null or empty string to ignore)
     */
    public ConditionalGetRequest(String groupKey, String path, String etag) {
        // Group access is requested with the "app:can:" scope prefix before the key.
        super(HttpMethod.GET, ServiceType.DATA, "data", "app:can:" + groupKey, path);
        this.ifNoneMatch = etag;
    }

    @Override
    protected final boolean acceptsGzip() {
        return true;
    }

    @Override
    public final void setEncodingHeader(Credentials credentials, HttpURLConnection conn) {
        super.setEncodingHeader(credentials, conn);
        conn.setRequestProperty("User-Agent", "Sync Android");
        // With null or empty etag no If-None-Match is sent, so the server returns the full body.
        if (ifNoneMatch != null && !ifNoneMatch.equals("")) {
            conn.setRequestProperty("If-None-Match", ifNoneMatch);
        }
    }

    @Override
    protected final boolean allowsRetry() {
        // Not retried, so status flags reflect this single exchange.
        return false;
    }

    @Override
    protected final void parseResponse(HttpURLConnection conn) throws IOException {
        Logger.logVerbose(TAG, toString() + " parsing response");
        responded = true;
        // ETag is read before the body so it is kept even if parsing throws.
        etag = conn.getHeaderField("ETag");
        ok = conn.getResponseCode() == 200;
        super.parseResponse(conn);
    }

    @Override
    protected final void onErrorResponse(HttpURLConnection conn) throws IOException {
        // A 304 reply carries no body and comes through the error path, so it is recorded here
        // instead of in parseSuccessBody.
        if (conn.getResponseCode() == 404) {
        	// Not Found
            notFound = true;
        }
        else if (conn.getResponseCode() == 304) {
            // Not Modified
            notModified = true;
        }
        else if (conn.getResponseCode() == 200) {
        	ok = true;
        }
        
        // The ETag is recorded on error replies as well as on success.
        etag = conn.getHeaderField("ETag");
        responded = true;
        super.onErrorResponse(conn);
    }

    @Override
    protected final void parseSuccessBody(JSONObject body) {
        response = new JsonResult(body);
    }

    /**
     * Returns result of this group access request in JSON format.
     */
    public final JsonResult getResponse() {
        return response;
    }

    public final boolean isNotFound() {
        return notFound;
    }

    public final boolean isNotModified() {
        return notModified;
    }

    public final String getEtag() {
        return etag;
    }

    public final boolean isOk() {
        return ok;
    }

    public final boolean hasResponded() {
        return responded;
    }

}
