/*
 * Checks how CloudConfigDownloader handles finished configuration requests. It reports found, not
 * modified or not found, and it stores the reply's ETag as the app's session value only for 200
 * and 304 replies. ConfigReply builds a completed ConditionalGetRequest from a status, an ETag and
 * a body without any network. It does this by passing a local HttpURLConnection subclass to the
 * same parse and error-response methods that a real reply goes through.
 */
package com.telteno.mobile.sync.cloudconfiguration;

import static org.junit.Assert.assertEquals;

import com.telteno.mobile.backend.fsio.ConditionalGetRequest;
import com.telteno.mobile.backend.net.RequestState;
import com.telteno.mobile.sync.SyncApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The configuration cache key: the ETag kept for the next If-None-Match. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigDownloaderTest {

    /** A reply to the configuration GET, taken in as ConditionalGetRequest takes a server reply. */
    private static final class ConfigReply extends ConditionalGetRequest {
        ConfigReply(final int status, final String etag, final String body) throws Exception {
            super("op", "files/can_config_1.json", null);
            // The connection answers only the status code and the ETag header, and connect and
            // disconnect do nothing, so no request is ever sent.
            final HttpURLConnection conn = new HttpURLConnection(new URL("http://config.invalid/")) {
                @Override
                public int getResponseCode() {
                    return status;
                }

                @Override
                public String getHeaderField(String name) {
                    return "ETag".equals(name) ? etag : null;
                }

                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
            // The body is written to requestBody before parseResponse runs, so it is in place when
            // the reply is parsed.
            requestBody.write(body.getBytes("UTF-8"));
            if (status == 200) {
                parseResponse(conn);
            } else {
                // For any status other than 200 the error path runs, and an IOException it throws
                // for the missing error body is swallowed. failure is then set to "HTTP " plus the
                // status, e.g. "HTTP 404".
                try {
                    onErrorResponse(conn);
                } catch (IOException noErrorBody) {
                    // the transport ignores this too
                }
                failure = new IOException("HTTP " + status);
            }
            // Setting the state to completed comes last, so onRequestDone sees a finished request
            // with its result or failure already set.
            state = RequestState.COMPLETED;
        }
    }

    @Test
    public void etagIsKeptForFoundAndUnchangedConfigurationOnly() throws Exception {
        final SyncApplication app = (SyncApplication) RuntimeEnvironment.getApplication();
        final List<Object> seen = new ArrayList<Object>();
        final CloudConfigDownloader downloader = new CloudConfigDownloader(null, new CloudConfigListener() {
            @Override
            public void onConfigResult(CloudConfigResult result, JSONObject json) {
                seen.add(result);
                seen.add(json);
            }
        });

        // The listener adds two entries per call, result then JSON, so the second reply's result
        // sits at index 2 and the third's at index 4.
        downloader.onRequestDone(new ConfigReply(200, "\"e1\"", "{\"stats_url\":\"x\"}"));
        assertEquals(CloudConfigResult.FileFound, seen.get(0));
        assertEquals("x", ((JSONObject) seen.get(1)).getString("stats_url"));
        assertEquals("\"e1\"", app.getSessionValue());

        // A 304 reply has an empty body, but its new ETag still replaces the stored one.
        downloader.onRequestDone(new ConfigReply(304, "\"e2\"", ""));
        assertEquals(CloudConfigResult.FileNotModified, seen.get(2));
        assertEquals("\"e2\"", app.getSessionValue());

        // A 404 reply leaves the ETag stored from the 304 reply in place.
        downloader.onRequestDone(new ConfigReply(404, null, ""));
        assertEquals(CloudConfigResult.FileNotFound, seen.get(4));
        assertEquals("\"e2\"", app.getSessionValue());
    }
}
