/*
 * Sends one JSON payload by HTTP POST to the stats URL of the given TelteNoStatsTracker, and is
 * meant to run on its own thread, as TelteNoStatsTracker.track starts it. The tracker's url field
 * is read only when run executes, so a later change to it affects posts not yet started. Any
 * failure is logged and dropped, with no retry.
 */
package com.telteno.mobile.analytics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * post F-Secure stats to a server on async mode
 */
final class StatsPostTask implements Runnable {

    /**
     * Used only for its url field.
     */
    final TelteNoStatsTracker tracker;
    final JSONObject payload;

    /**
     * StatsPostTask
     * @param tracker post's tracker
     * @param payload tracking data
     */
    StatsPostTask(final TelteNoStatsTracker tracker, final JSONObject payload) {
        this.tracker = tracker;
        this.payload = payload;
    }

    /**
     * posts the tracking data to the tracker's stats URL
     */
    @Override
    public final void run() {
        final HttpURLConnection trackingConnection;
        final OutputStream requestOs;
        final int responseCode;
        final byte[] data;

        // Make request to the stats URL.
        try {
            // Encoding comes before the connection is opened so the body length is known for the
            // fixed-length streaming mode set below.
            data = payload.toString().getBytes("UTF-8");

            trackingConnection = (HttpURLConnection) (new URL(tracker.url)).openConnection();
            try {

                trackingConnection.setReadTimeout(10000 /* milliseconds */);
                trackingConnection.setConnectTimeout(15000 /* milliseconds */);
                trackingConnection.setRequestMethod("POST");
                trackingConnection.setDoOutput(true);
                // The body is streamed rather than buffered, so exactly data.length bytes must be
                // written or the request fails.
                trackingConnection.setFixedLengthStreamingMode(data.length);
                trackingConnection.setRequestProperty("Content-Type", "application/json");

                requestOs = trackingConnection.getOutputStream();

                try {
                    // Write data to post.
                    requestOs.write(data);

                    // Get response of this posting
                    responseCode = trackingConnection.getResponseCode();
                    // The response code is only logged; a non-2xx status is not treated as a
                    // failure.
                    com.telteno.mobile.sync.util.Logger.logDebug("TelteNoStatsTracker",
                            "FS Stats analytics request sent. Response code: " + responseCode);
                } finally {
                    requestOs.close();
                }
            } finally {
                // Runs after the stream is closed, whether or not writing succeeded.
                trackingConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            com.telteno.mobile.sync.util.Logger.logDebug("TelteNoStatsTracker",
                    "Invalid FS Stats analytics URL: " + tracker.url);

        } catch (IOException e) {
            com.telteno.mobile.sync.util.Logger.logDebug("TelteNoStatsTracker",
                    "F-Secure Stats analytics failed: " + e.getLocalizedMessage());
        }
    }
}
