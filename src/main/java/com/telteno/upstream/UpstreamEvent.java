/*
 * Holds one event as a JSON object. New events are built from a copy of the caller's data, plus a
 * creation timestamp, a random event_id and a merge of the client's extra data. Restored events
 * wrap stored JSON directly. EventQueue persists getJson, checks isValid before batching, and
 * reads getProductImprovementConsent to drop events when consent is withdrawn.
 */
package com.telteno.upstream;

import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;

/**
 * Upstream events. Just a wrapper around a JSONObject.
 */
final class UpstreamEvent {

    private final JSONObject json;

    public UpstreamEvent(JSONObject data, JSONObject extraData) throws JSONException {
        // The string round-trip makes a deep copy, so later changes to the caller's object do not
        // reach the queued event.
        json = new JSONObject(data.toString());
        JSONObject timeData = new JSONObject();
        timeData.put("create_timestamp", System.currentTimeMillis());
        json.put("time", timeData);
        json.put("event_id", UUID.randomUUID().toString());

        // extraData is copied first, so the merge works on a private copy of the queue's extra
        // data.
        if (extraData != null)
            JsonUtil.merge(new JSONObject(extraData.toString()), json, false);
    }

    public JSONObject getJson() {
        return json;
    }

    public UpstreamEvent(JSONObject rawData) {
        // Nothing is copied and no timestamp or id is added; EventQueue uses this for events
        // loaded back from storage.
        json = rawData;
    }

    public JSONObject setSendTimestamp(long timestamp) {
        try {
            // Throws, and the error is logged, when the event has no time object.
            JSONObject timeData = json.getJSONObject("time");
            timeData.put("send_timestamp", timestamp);
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamEvent", e.toString());
            Logger.error("Upstream.UpstreamEvent", Log.getStackTraceString(e));
        }

        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public void merge(JSONObject payload) {
        try {
            JsonUtil.merge(payload, json, false);
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamEvent", e.toString());
            Logger.error("Upstream.UpstreamEvent", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns whether the event is valid, i.e. everything that is required is present.
     * @return true if all required fields are present
     */
    public boolean isValid() {
        try {
            // Each has check runs before the matching getJSONObject, so a missing key gives false
            // without throwing, while a key holding a non-object throws and also gives false.
            // Consent needs product_improvement unless force_send is true.
            return !(!json.has("event_id") || !json.has("source") || !json.has("format") || !json.has("tenant_id") || !json.has("type") || !json.has("time") || !json.getJSONObject("time").has("create_timestamp") || !json.has("consent") || (!json.getJSONObject("consent").has("product_improvement") && !json.getJSONObject("consent").optBoolean("force_send", false)) || !json.has("application") || !json.getJSONObject("application").has("name") || !json.getJSONObject("application").has("version") || !json.getJSONObject("application").has("package_name") || !json.has("device") || !json.getJSONObject("device").has("device_id") || !json.getJSONObject("device").has("manufacturer") || !json.getJSONObject("device").has("model") || !json.getJSONObject("device").has("language") || !json.getJSONObject("device").has("display_resolution") || !json.getJSONObject("device").has("operating_system") || !json.getJSONObject("device").getJSONObject("operating_system").has("kind") || !json.getJSONObject("device").getJSONObject("operating_system").has("version"));
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamEvent", e.toString());
            return false;
        }
    }

    /**
     * Gets the product improvement consent granted to this event.
     * @return null if no consent found, otherwise boolean
     */
    public Boolean getProductImprovementConsent() {
        try {
            if (json.has("consent")) {
                JSONObject consent = json.getJSONObject("consent");
                // force_send true wins even when product_improvement is false.
                if (consent.optBoolean("force_send", false))
                    return true;        // no consent needed
                if (consent.has("product_improvement"))
                    return consent.getBoolean("product_improvement");
            }
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamEvent", e.toString());
            Logger.error("Upstream.UpstreamEvent", Log.getStackTraceString(e));
        }

        // Null means the event carries no decision, and EventQueue then applies its own consent
        // flag.
        return null;
    }
}
