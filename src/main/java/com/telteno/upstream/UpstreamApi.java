/*
 * Static entry point over one shared UpstreamImplementation. init sets up the preference store and
 * starts the client, and the setters pass configuration through. Each send method builds a JSON
 * event whose type field names the event, adds an object for that event type, and hands the result
 * to enqueueEvent. Enqueuing and config updates use the client's executor, which exists only after
 * start has created it, so init must come first. Most JSON failures are logged and the event is
 * still enqueued with whatever fields were set.
 */
package com.telteno.upstream;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;
import com.telteno.ups.PreferenceStore;
import com.telteno.ups.SharedPreferencesStore;

/**
 * The main interface to Upstream
 */
public final class UpstreamApi {

    /* The main Upstream implementation. The rest of the API is a thin wrapper around it */
    private static final UpstreamImplementation impl = new UpstreamImplementation();

    /* The preference store shared by every call, created on the first init */
    private static PreferenceStore sink = null;

    /**
     * Must be called before doing anything with this class.
     *
     * @param context The context used to create the preference store and start the client
     */
    public static void init(Context context) {
        // The store is created once, and later init calls reuse it.
        if (sink == null)
            sink = new SharedPreferencesStore(context);

        // Runs on every call, but start returns early when a context is already set and a non-null
        // context is passed, so repeat inits do not rebuild the client.
        impl.start(sink, context);
    }

    /**
     * Sets the endpoint for the client to submit events to.
     *
     * @param endpoint The endpoint URL, not including "/v2"
     */
    public static void setBaseUrl(String endpoint) {
        // Ignored until init has created the queue; a base ending in a slash gets v2 appended,
        // otherwise /v2.
        impl.setEndpoint(endpoint);
    }

    /**
     * Updates client configuration
     *
     * @param config A ClientConfig object denoting the configuration to be set
     */
    public static void updateConfig(ClientConfig config) {
        // Non-null fields of config overwrite the pending config, and then application info
        // collection is queued on the executor.
        impl.updateConfig(config);
    }

    /**
     * Sends some application-defined data alongside every request this client sends from now on.
     *
     * @param data The app data payload
     */
    public static void setAppData(VersionedPayload data) {
        // Stored under app_data in the client's app data, but not copied into already queued
        // events until start or a submit call next applies that data to the queue.
        impl.setAppData(data);
    }

    /**
     * Forces the client to immediately try to send any pending events
     */
    public static void flush() {
        // Calls suspend, which marks the client started and queues user-info collection followed
        // by consent collection on the executor.
        impl.suspend();
    }

    /**
     * Sets the number of events to batch together before sending them over the network.
     * @param batchSize The number of events per batch
     */
    public static void setBatchSize(int batchSize) {
        // Saved even before init, so the queue is created with this size; after init it goes to
        // the queue, which checks again whether enough events are waiting to post.
        impl.setBatchSize(batchSize);
    }

    private static JSONObject createEvent(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamApi", e.toString());
            Logger.error("Upstream.UpstreamApi", Log.getStackTraceString(e));
        }
        // If the put fails, the event is returned empty, without a type.
        return json;
    }

    private static void putStatus(JSONObject event, OperationState status) {
        final String s;
        switch (status) {
            case STARTED:
                s = "started";
                break;
            case CANCELLED:
                s = "cancelled";
                break;
            case FAILED:
                s = "failed";
                break;
            case COMPLETED:
                s = "completed";
                break;
            // Any other constant maps to completed.
            default:
                s = "completed";
                break;
        }

        JSONObject inner = new JSONObject();
        try {
            inner.put("type", s);
            event.put("status", inner);
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamApi", e.toString());
            Logger.error("Upstream.UpstreamApi", Log.getStackTraceString(e));
        }
    }

    public static void sendLaunch() {
        JSONObject event = createEvent("launch");
        impl.enqueueEvent(event);
    }

    public static void sendClose() {
        JSONObject event = createEvent("close");
        impl.enqueueEvent(event);
    }

    public static void sendCrash(ErrorEvent error) {
        JSONObject event = createEvent("crash");
        try {
            event.put("error", error.getJson());
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamApi", e.toString());
            Logger.error("Upstream.UpstreamApi", Log.getStackTraceString(e));
        }
        impl.enqueueEvent(event);
    }

    public static void sendMarketing(String origin, String referrerUrl) {
        JSONObject event = createEvent("marketing");
        // Without a referrer URL the event carries no marketing object, even when origin is set.
        if (referrerUrl != null) {
            try {
                JSONObject inner = new JSONObject();
                inner.put("origin", origin);
                inner.put("referrer_url", referrerUrl);
                event.put("marketing", inner);
            } catch (JSONException e) {
                Logger.error("Upstream.UpstreamApi", e.toString());
                Logger.error("Upstream.UpstreamApi", Log.getStackTraceString(e));
            }
        }
        impl.enqueueEvent(event);
    }

    public static void sendPurchase(String stage, String sku, String type, Integer amount, String currency) {
        JSONObject event = createEvent("purchase");

        try {
            JSONObject inner = new JSONObject();
            // stage must be non-null. The started stage caches type, amount and currency per SKU
            // in the preference store, so later stages of the same purchase can report them.
            if (stage.equals("started")) {
                inner.put("type", type);
                inner.put("amount", amount);
                inner.put("currency", currency);

                JSONObject skuPriceCache = new JSONObject(sink.getString("skuPriceCache", "{}"));
                skuPriceCache.put(sku, inner);
                sink.putString("skuPriceCache", skuPriceCache.toString());
            } else {
                JSONObject skuPriceCache = new JSONObject(sink.getString("skuPriceCache", "{}"));
                // A SKU that was never cached throws here; the exception is logged and the
                // caller's type, amount and currency are used as passed.
                JSONObject cacheSKUData = new JSONObject(skuPriceCache.getString(sku));

                type = cacheSKUData.getString("type");
                amount = cacheSKUData.getInt("amount");
                currency = cacheSKUData.getString("currency");

                // The entry is dropped after one non-started stage reads it, so a second such call
                // for the same SKU falls back to the passed values.
                skuPriceCache.remove(sku);
                sink.putString("skuPriceCache", skuPriceCache.toString());
            }
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamApi", e.toString());
        }

        // Other type strings, including one already spelled subscription, pass through unchanged.
        if (type != null) {
            if (type.equals("subs")) type = "subscription";
            else if (type.equals("inapp")) type = "in-app";
        }

        try {
            JSONObject inner = new JSONObject();
            inner.put("type", type);
            inner.put("stage", stage);
            inner.put("product_id", sku);
            // Amount is in micros, so 1990000 becomes 1.99.
            if (amount != null) inner.put("amount", amount / 1e6);    // micros, so get the actual value
            inner.put("currency", currency);
            event.put("purchase", inner);
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamApi", e.toString());
            Logger.error("Upstream.UpstreamApi", Log.getStackTraceString(e));
        }
        impl.enqueueEvent(event);
    }

    public static void sendUserInteraction(String type, String viewId, String elementId, Map context) throws JSONException {
        JSONObject event = createEvent("user_interaction");

        JSONObject inner = new JSONObject();
        // This is outside the try, so a JSONException here reaches the caller instead of being
        // logged.
        if (context != null) inner.put("context", new JSONObject(context));
        try {
            inner.put("type", type);
            inner.put("view_id", viewId);
            inner.put("element_id", elementId);
            event.put("user_interaction", inner);
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamApi", e.toString());
            Logger.error("Upstream.UpstreamApi", Log.getStackTraceString(e));
        }
        impl.enqueueEvent(event);
    }

    public static void sendApplicationAction(String actionId, Map context) throws JSONException {
        JSONObject event = createEvent("application_action");
        JSONObject inner = new JSONObject();
        inner.put("action_id", actionId);
        if (context != null) inner.put("context", new JSONObject(context));
        event.put("application_action", inner);
        impl.enqueueEvent(event);
    }

    public static void sendSignIn(OperationState status) {
        JSONObject event = createEvent("signin");
        putStatus(event, status);
        impl.enqueueEvent(event);
    }

    public static void sendSignOut(OperationState status) {
        JSONObject event = createEvent("signout");
        putStatus(event, status);
        impl.enqueueEvent(event);
    }

    public static void sendShare(OperationState status, String medium, Map context) throws JSONException {
        JSONObject event = createEvent("share");
        putStatus(event, status);

        JSONObject inner = new JSONObject();
        inner.put("medium", medium);

        if (context != null) inner.put("context", (new JSONObject(context)));
        event.put("share", inner);
        impl.enqueueEvent(event);
    }
}
