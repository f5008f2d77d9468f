package com.telteno.upstream;

import android.content.Context;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;
import com.telteno.ups.PreferenceStore;

/**
 * The Upstream client behind UpstreamApi.
 */
final class UpstreamImplementation implements PayloadSink {

    private boolean started = false;
    private Context context = null;
    private ExecutorService executor = null;
    /* Handles events and their transmission over the network */
    EventQueue queue = null;
    private PreferenceStore storage = null;
    private final JSONObject appData = new JSONObject();
    private final ClientConfig pendingConfig = new ClientConfig();
    private ConnectivityReceiver connectivityReceiver = null;

    private int eventsPerPost = 1;

    public UpstreamImplementation() {
    }

    /*
     * Starts the client.
     */
    public final boolean start(PreferenceStore storage, Context context) {
        boolean success = false;
        if (storage == null) return success;
        // A second start with a context is refused. Starting with a null context only records the
        // storage.
        if (this.context != null && context != null) return success;

        this.storage = storage;
        if (this.context == null)
            this.context = context;

        if (this.context != null && this.executor == null) {
            // One single-thread executor runs every collection and enqueue task in submission
            // order.
            this.executor = Executors.newSingleThreadExecutor();
            this.connectivityReceiver = new ConnectivityReceiver(context);
            // The queue reads eventsPerPost, so setBatchSize calls made before start still apply.
            this.queue = new EventQueue(this.storage, this.connectivityReceiver, this.eventsPerPost);

            try {
                // A copy is passed so that the queue's extra data is not shared with appData,
                // which keeps changing.
                this.queue.applyExtraData(new JSONObject(this.appData.toString()));
            } catch (JSONException e) {
                Logger.error("Upstream.UpstreamImplementation", e.toString());
                Logger.error("Upstream.UpstreamImplementation", Log.getStackTraceString(e));
            }

            this.connectivityReceiver.addListener(new NetworkStateListener(this));
            this.executor.submit(new CollectDeviceInfoCallable(this, this.context));
            // If the client was already marked started by flush, user info is collected too.
            // Otherwise only consent is collected.
            if (this.started) this.suspend();
            else this.resume();
        }

        success = true;
        return success;
    }

    /*
     * Sets the target server where events are dispatched
     */
    public final boolean setEndpoint(String endpointHost) {
        boolean success = false;
        if (this.queue != null && endpointHost != null) {
            URL endpoint;
            try {
                if (endpointHost.endsWith("/")) endpoint = new URL(endpointHost + "v2");
                else endpoint = new URL(endpointHost + "/v2");
            } catch (MalformedURLException e) {
                Logger.error("Upstream.UpstreamImplementation", e.toString());
                Logger.error("Upstream.UpstreamImplementation", Log.getStackTraceString(e));
                return success;
            }

            this.queue.setEndpoint(endpoint);
            success = true;
        }

        return success;
    }

    /**
     * Collects information about the current user, then tries to send all events
     * that have been enqueued for sending before.
     */
    public final void suspend() {
        // Without an executor, this only sets the flag, and start later runs suspend in its place.
        this.started = true;
        if (this.executor != null) {
            this.executor.submit(new CollectUserInfoCallable(this));
            this.resume();
        }
    }

    /*
     * Sets the event batch size for this instance.
     */
    public final void setBatchSize(int batchSize) {
        this.eventsPerPost = batchSize;
        if (this.queue != null)
            this.queue.setBatchSize(batchSize);
    }

    /*
     * Sets the application data for this instance.
     */
    public final void setAppData(VersionedPayload appData) {
        synchronized(this.appData) {
            try {
                this.appData.put("app_data", appData.getJson());
            } catch (JSONException e) {
                Logger.error("Upstream.UpstreamImplementation", e.toString());
                Logger.error("Upstream.UpstreamImplementation", Log.getStackTraceString(e));
            }
        }
    }

    /*
     * Updates an Upstream client config.
     */
    public final void updateConfig(ClientConfig config) {
        synchronized(this.pendingConfig) {
            ClientConfig pending = this.pendingConfig;
            if (config.source != null) {
                pending.source = config.source;
            }

            if (config.tenantId != null) {
                pending.tenantId = config.tenantId;
            }

            if (config.language != null) {
                pending.language = config.language;
            }
        }

        synchronized(this.pendingConfig) {
            // A null executor before start throws here.
            this.executor.submit(new CollectApplicationInfoCallable(this, this.context, this.pendingConfig));
        }
    }

    /**
     * Enqueue an event for sending over the wire.
     */
    public final void enqueueEvent(JSONObject event) {
        CollectConsentCallable task = new CollectConsentCallable(this);
        // Consent is collected before the event is queued, so the queue's consent state is current
        // when the event is filtered.
        this.executor.submit(new ConnectionCallable(this, task, event));
    }

    /**
     * Collects consent data and schedules sending pending events.
     */
    private void resume() {
        this.executor.submit(new CollectConsentCallable(this));
    }

    /**
     * Merges the specified JSON payload with the app data that's sent out with
     * every request.
     *
     * App data includes network change event data which is why the network state change
     * listener calls this as well.
     *
     * @param appData The data to merge
     */
    @Override
    public final void submit(JSONObject appData) throws JSONException {
        synchronized(this.appData) {
            // The queue is updated only when the merge reports a change, which avoids needless
            // persisting and reposting.
            if (JsonUtil.merge(appData, this.appData, true) && this.queue != null) {
                this.queue.applyExtraData(new JSONObject(this.appData.toString()));
            }

        }
    }

    /**
     * Sets the app data for the specified key to the specified JSON payload.
     *
     * @param key   The key of the data
     * @param value The data to set
     */
    @Override
    public final void submit(String key, JSONObject value) throws JSONException {
        synchronized(this.appData) {
            // A new key is stored only when value is non-null. An existing key is replaced only
            // when the value differs.
            if (!this.appData.has(key) ? value != null : !JsonUtil.jsonEquals(value, this.appData.get(key))) {
                this.appData.put(key, value);
                if (this.queue != null) {
                    this.queue.applyExtraData(new JSONObject(this.appData.toString()));
                }
            }
        }
    }
}
