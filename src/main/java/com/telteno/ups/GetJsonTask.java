/*
 * Performs one authenticated GET with a fresh DefaultHttpClient and parses the reply body as a
 * JSONObject. UpsImplementation submits it to its executor and hands the resulting future to the
 * callables that read fields from it.
 */
package com.telteno.ups;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetJsonTask implements Callable<JSONObject> {
    private final String authToken;
    private final URI uri;
    private final boolean useCookieAuth;

    public GetJsonTask(String authToken, URI uri, boolean useCookieAuth) {
        this.authToken = authToken;
        this.uri = uri;
        this.useCookieAuth = useCookieAuth;
    }

    @Override
    public JSONObject call() throws IOException, JSONException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(uri.toString());
        // The token goes in exactly one header, chosen by the cookie flag.
        if (useCookieAuth) {
            request.addHeader("x-fsc-authcookie", authToken);
        } else {
            request.addHeader("x-fsc-authtoken", authToken);
        }
        JSONObject json = null;
        try {
            HttpResponse httpResponse = client.execute(request);
            int code = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            // Redirects and errors are logged with their body and give a null result instead of an
            // exception.
            if (code >= 300) {
                String errorMessage = EntityUtils.toString(entity);
                Logger.info("Ups.CallableGet","Error during GET request: " + "(" + code + ")" + errorMessage);
            } else {
                String jsonString = EntityUtils.toString(entity);
                json = new JSONObject(jsonString);
            }
            // Releases the entity so the connection is freed; this step is skipped when reading or
            // parsing throws.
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
