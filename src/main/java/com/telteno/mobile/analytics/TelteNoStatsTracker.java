package com.telteno.mobile.analytics;

import android.content.Context;

import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.ups.Ups;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON stats record for each event and posts it on a new background thread to the URL
 * given in init().
 */
public final class TelteNoStatsTracker implements Tracker {

    /**
     * The current tracking event type.
     */
    private String eventType = "";

    /**
     * FSStats URL
     */
    String url = "";

    /**
     * The context tracking ID
     */
    private String contextId = "";

    /**
     * Whether a tracking ID can be requested
     */
    private Boolean trackingEnabled = false;

    /**
     * Tracker initialization
     * @param event Stats event
     * @param statsUrl static analytics url
     * @param appContextId app's context tracking id
     * @param uupUrl uup's base url
     * @param context app's current context
     */
    final void init(final String event, final String statsUrl,
                    final String appContextId, final String uupUrl, final Context context) {
        // These fields are set even when the Ups setup below is skipped, so posting works without
        // a tracking ID.
        eventType = event;
        url = statsUrl;
        contextId = appContextId;
        final String ONE_ID_TOKEN;

        // With a missing Ups URL or context, trackingEnabled keeps its earlier value and no
        // tracking ID is requested.
        if (uupUrl != null && !uupUrl.isEmpty() && context != null) {
            com.telteno.ups.Logger.setSink(com.telteno.mobile.sync.util.Logger.getLogger());
            Ups.initialize(context);
            Ups.setBaseUrl(uupUrl);
            Ups.useCookieAuth = true;

            ONE_ID_TOKEN = ClientPreferences.getOneIdToken(context);

            Ups.start(ONE_ID_TOKEN);
            // Only a non-empty OneID token enables tracking ID requests in track().
            trackingEnabled = (ONE_ID_TOKEN != null && !ONE_ID_TOKEN.isEmpty());
        }
    }

    /**
     * Checks if tracking is enabled for the given event.
     * @param event The analytics event that needs to be checked.
     * @return True if tracking is enabled for the given event.
     */
    @Override
    public final boolean isEnabledFor(final AnalyticsEvent event) {
        // FIRST_USE is checked even when tracking is not enabled.
        return ((event == AnalyticsEvent.FIRST_USE) || AnalyticsWrapper.isTrackingEnabled())
                && UsageTrackingHelper.isTrackedForConfigVersion(event, eventType);
    }

    /**
     * tracks F-Secure events
     * @param event Event type to track
     * @param parameaters Any event specific parameters
     * @param page The page url the event will be tracked on
     * @param om Omniture api object reference
     */
    @Override
    public final void track(final AnalyticsEvent event, final Object parameaters,
            final String page, final com.a.a.a.e om) {
        final Hashtable<String, Object> trackData;
        final HashMap<String, Object> data = UsageTrackingHelper.buildTrackingData(eventType, om,
                event, parameaters, page, contextId);
        final JSONObject jsonParams;
        final String trackingId;

        // Context data overwrites common data on key collisions.
        trackData = (Hashtable<String, Object>) data.get("commondata");
        if (data.get("contextdata") instanceof Hashtable) {
            trackData.putAll((Map<String, Object>) data.get("contextdata"));
        }

        // The three younited-usage event types never get a tracking ID.
        if (trackingEnabled &&
                !eventType.equalsIgnoreCase("younited-usage-v1") &&
                !eventType.equalsIgnoreCase("younited-usage-v2") &&
                !eventType.equalsIgnoreCase("younited-usage-v3")) {
            try {
                // Blocks until the ID future resolves. Interruption or failure only drops the ID;
                // the record is still posted.
                trackingId = Ups.getAnalyticsIdFuture().get();

                if (trackingId != null && !trackingId.isEmpty()) {
                    trackData.put("can.trackingid", trackingId);
                    UsageTrackingHelper.appendEventCode(96, trackingId, om);
                }
            } catch (InterruptedException | ExecutionException e) { }
        }

        // Build JSON object from tracking data.
        jsonParams = new JSONObject();
        for (final String key : trackData.keySet()) {
            try {
                // A value that JSONObject rejects is logged and skipped, and the remaining keys
                // are still copied.
                jsonParams.put(key, trackData.get(key));
            } catch (JSONException e) {
                com.telteno.mobile.sync.util.Logger.logDebug("TelteNoStatsTracker",
                        "FS Stats analytics failed due to invalid tracking data. Error: " +
                                e.toString());

            }
        }

        try {
            // Added after the copied data, so these four keys overwrite any tracking data entries
            // with the same names.
            jsonParams.put("type", eventType);
            jsonParams.put("uuid", ClientPreferences.getInstallationId());
            jsonParams.put("l1", om.getListVariable());
            jsonParams.put("events", om.getEvents());
        } catch (JSONException e) {
            com.telteno.mobile.sync.util.Logger.logDebug("TelteNoStatsTracker",
                    "FS Stats analytics failed due to invalid tracking data. Error: " +
                            e.toString());
        }
        // Posting runs on a fresh thread so the caller never waits on network I/O; one thread is
        // started per event.
        new Thread(new StatsPostTask(this, jsonParams)).start();
    }
}
