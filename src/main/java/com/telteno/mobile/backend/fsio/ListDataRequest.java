/*
 * Fetches data for a group path with a non-retried GET on the data service. The buffered response
 * is decoded as UTF-8 and parsed as a JSON array, which is then wrapped in a ClientVersionPolicy
 * that callers read through getList.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.backend.net.InvalidDataException;
import com.telteno.mobile.sync.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * List data by doing a data GET request using group access and parsing
 * the response as a JSON array.
 */

public class ListDataRequest extends FsioV2Request {

    private static final String TAG = ListDataRequest.class.getSimpleName();

    /**
     * Stays null until parseResponse succeeds.
     */
    private ClientVersionPolicy list;

    public ListDataRequest(String groupKey, String path) {
        super(HttpMethod.GET, ServiceType.DATA, "data", "app:can:" + groupKey, path);
    }

    @Override
    public final void setEncodingHeader(Credentials credentials, HttpURLConnection conn) {
        super.setEncodingHeader(credentials, conn);
        // Set after the superclass headers, so this value replaces any User-Agent set there.
        conn.setRequestProperty("User-Agent", "Sync Android");
    }

    @Override
    protected final boolean allowsRetry() {
        return false;
    }

    @Override
    protected final void parseResponse(HttpURLConnection conn) throws InvalidDataException, UnsupportedEncodingException {
        Logger.logVerbose(TAG, toString() + " parsing response");

        // The text is kept as a string so that it can be attached to the error below.
        String tmpStr = requestBody.toString("UTF-8");
        // Swaps in a tiny new buffer so that the accumulated response bytes are no longer held.
        requestBody = new ByteArrayOutputStream(1);

        try {
            JSONArray json = new JSONArray(tmpStr);
            list = new ClientVersionPolicy(json);
            Logger.logVerbose(TAG, this + " parsing succeeded");
        } catch (JSONException ex) {
            // The raw text travels with the exception, and list is not assigned.
            throw new InvalidDataException("Invalid response", ex, tmpStr);
        }
    }

    public final ClientVersionPolicy getList() {
        return list;
    }

}
