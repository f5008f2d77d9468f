/*
 * Sends one authenticated PATCH with a JSON body using a fresh DefaultHttpClient and parses the
 * JSON reply. ConsentManager builds it and ConsentUpdateCallable runs it, treating a non-null
 * result as success.
 */
package com.telteno.ups;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class PatchJsonTask implements Callable<JSONObject> {
    private final String authToken;
    private final URI uri;
    private final JSONObject body;
    private final boolean useCookieAuth;

    public PatchJsonTask(String authToken, URI uri, JSONObject body, boolean useCookieAuth) {
        this.authToken = authToken;
        this.uri = uri;
        this.body = body;
        this.useCookieAuth = useCookieAuth;
    }

    @Override
    public JSONObject call() throws IOException, JSONException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPatch request = new HttpPatch(uri.toString());
        if (useCookieAuth) {
            // Same header choice as GetJsonTask: cookie or token, never both.
            request.addHeader("x-fsc-authcookie", authToken);
        } else {
            request.addHeader("x-fsc-authtoken", authToken);
        }
        // Declares JSON for both the body sent and the reply expected.
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");
        request.setEntity(new StringEntity(body.toString()));
        JSONObject json = null;
        try {
            HttpResponse httpResponse = client.execute(request);
            int code = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            // A status of 300 or more is logged and gives null, which ConsentUpdateCallable reads
            // as a failed update.
            if (code >= 300) {
                String errorMessage = EntityUtils.toString(entity);
                Logger.info("Ups.CallablePatch","Error during PATCH request: " + "(" + code + ")" + errorMessage);
            } else {
                String jsonString = EntityUtils.toString(entity);
                // A 2xx reply with a non-JSON or empty body throws JSONException here.
                json = new JSONObject(jsonString);
            }
            // Not reached when an exception is thrown; those are printed and rethrown to the
            // caller.
            entity.consumeContent();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        return json;
    }
}
