package com.telteno.upstream;

import android.util.Log;

import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;
import com.telteno.ups.PreferenceStore;

/**
 * The backing implementation of Upstream's event queue and network sending.
 *
 * Events are added to a persistent queue. When there are at least batchSize events
 * in the queue, the posting is set to happen in some time t, where
 * <br/>
 * <code>t = min( 10 * (fail_count^2), 3600)</code>
 * <br/>
 * e.g. some sample delays:<br/>
 * 10 seconds after first failure<br/>
 * 40 seconds after second failure<br/>
 * 90 seconds after third failure<br/>
 * 360 seconds after sixth failure<br/>
 * 3600 seconds after twenty-fifth failure<br/>
 *
 */
final class EventQueue implements BatchHandler {

    private URL endpoint = null;
    private JSONObject extraData = null;
    private final PreferenceStore storage;
    private final ConnectivityReceiver connectivity;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /* This represents the latest scheduled post handling */
    ScheduledFuture pendingPost = null;

    /* This is our linked list of all pending events */
    private final LinkedList pendingEvents = new LinkedList();
    /* For how many consecutive times we have failed. To be reset on every success. */
    private int failureCount = 0;
    /* How many seconds to wait before sending the next batch. To be reset on every success. */
    private long backoffDelay = 0L;
    /* This boolean represents whether an HTTP POST task is running. That task should unset this
     * when it is done posting.
     */
    private boolean posting = false;
    /* Denotes whether the user has consented to collecting and submitting their
     * anonymous usage data.
     */
    private boolean consentGranted = true;
    /* Event batch size */
    private int batchSize;
    /* TimeUnit used to add delays before sending the specified amount of events to the server */
    final static TimeUnit delayUnit = TimeUnit.SECONDS;

    public EventQueue(PreferenceStore storage, ConnectivityReceiver connectivity, int batchSize) {
        this.storage = storage;
        this.connectivity = connectivity;
        this.batchSize = batchSize;
        connectivity.addListener(new ConnectivityListener(this));
        this.restoreEvents();
    }

    public final synchronized void addEvent(JSONObject data) {
        try {
            // Events with force_send are kept even when consent is withheld.
            boolean sent = data.has("consent") && data.getJSONObject("consent").optBoolean("force_send", false);
            if (consentGranted || sent) {
                UpstreamEvent event = new UpstreamEvent(data, extraData);
                Logger.info("Upstream.UpstreamQueue", "add event: " + event.toString());
                pendingEvents.add(event);
                // The queue is persisted on every add, so events survive a process restart.
                persistEvents(); /* Our event has been enqueued, so persist our queue */
                requestPost(); /* Try to dispatch it */
            }
        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamQueue", e.toString());
            Logger.error("Upstream.UpstreamQueue", Log.getStackTraceString(e));
        }
    }

    /**
     * Replaces our cached extra data with the given one,
     * persists our pending events, and schedules a post.
     *
     * All pending events are merged with the new payload
     *
     * @param data The extra data to apply
     */
    public final synchronized void applyExtraData(JSONObject data) {
        this.extraData = data;
        if (this.extraData.has("consent")) {
            try {
                consentGranted = extraData.getJSONObject("consent").optBoolean("product_improvement", true);
            } catch (JSONException e) {
                Logger.error("Upstream.UpstreamQueue", e.toString());
                Logger.error("Upstream.UpstreamQueue", Log.getStackTraceString(e));
            }
        }

        /* Prune off any events we should have filtered upon adding them to the queue.
         * This is relevant when the user has removed consent from the app since the
         * last time an event was sent since events are not filtered on arrival in this state.
         *
         * Also, need to merge new app data into the previously created events.
         */
        Iterator iterator = pendingEvents.iterator();

        while(iterator.hasNext()) {
            UpstreamEvent obj = (UpstreamEvent) iterator.next();
            // The event's own consent wins. Only events without one follow the global consent.
            boolean isSet = obj.getProductImprovementConsent() != null ? true : false;

            if ((isSet && !obj.getProductImprovementConsent()) || (!isSet && !consentGranted)) {
                iterator.remove();
            }

            // The data is merged even into a removed event; this is harmless since that event is
            // no longer in the list.
            obj.merge(data);
        }

        this.persistEvents(); /* Persist our queue and try to send, again */
        this.requestPost();
    }

    /**
     * Sets the endpoint for this instance.
     * @param endpoint The URL the events are posted to
     */
    public final synchronized void setEndpoint(URL endpoint) {
        this.endpoint = endpoint;
        // A new endpoint posts even a partial batch.
        this.schedulePost(true);
    }

    private synchronized void loadEvents(String events, LinkedList list) {
        list.clear();
        try {
            JSONArray rawEvents = new JSONArray(events);
            for(int i = 0; i < rawEvents.length(); i++) {
                list.add(new UpstreamEvent(rawEvents.getJSONObject(i)));
            }

        } catch (JSONException e) {
            Logger.error("Upstream.UpstreamQueue", e.toString());
        }

    }

    private synchronized String serializeEvents(LinkedList list) {
        JSONArray array = new JSONArray();

        for(Object obj : list) {
            array.put(((UpstreamEvent) obj).getJson());
        }

        return array.toString();
    }

    private synchronized void restoreEvents() {
        String events = this.storage.getString("pendingEvents", "[]");
        loadEvents(events, this.pendingEvents);
    }

    private synchronized void persistEvents() {
        this.storage.putString("pendingEvents", this.serializeEvents(pendingEvents));
    }

    private synchronized void requestPost() {
        this.schedulePost(false);
    }

    /**
     * Schedules an HTTP post task, if such a task is not already running.
     * @param overrideLimit To override batch limit
     */
    public final synchronized void schedulePost(boolean overrideLimit) {
        if (endpoint != null) {
            // Only one post runs at a time. reportResult clears the flag and reschedules.
            if (posting || pendingEvents.isEmpty())
                return;

            /* If we're not overriding, we need to have enough events to fill at least
             * one batch.
             */
            if (!overrideLimit && pendingEvents.size() < batchSize)
                return;

            /* Try to post */
            this.posting = true;
            PostBatchCallable task = new PostBatchCallable(this, endpoint);
            Logger.info("Upstream.UpstreamQueue", String.format(Locale.US, "schedule posting batch, delay: %d", backoffDelay));
            // backoffDelay is 0 after a success, so the post runs right away.
            pendingPost = scheduler.schedule(task, backoffDelay, delayUnit);   /* Submit the callback for execution after backoffDelay seconds */
        }
    }

    public final synchronized void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        requestPost();
    }

    @Override
    public final synchronized LinkedList drainEvents() {
        // Verify events before accepting them in the batch
        LinkedList list = new LinkedList();
        // Invalid events are skipped but stay in pendingEvents. markSent removes only what was
        // sent.
        for(Object o : pendingEvents) {
            UpstreamEvent obj = (UpstreamEvent) o;
            if (obj.isValid()) {
                list.add(obj);
            }
        }

        return list;
    }

    @Override
    public final boolean canSend() {
        return connectivity.isConnected();
    }

    @Override
    public final synchronized void markSent(LinkedList data) {
        Logger.info("Upstream.UpstreamQueue", String.format(Locale.US, "removed %d events from the queue", data.size()));
        this.pendingEvents.removeAll(data);
        this.persistEvents();
        failureCount = 0;
    }

    @Override
    public final synchronized void reportResult(BatchResult res) {
        posting = false;
        // NO_EVENTS leaves posting off without rescheduling, which stops the cycle until the next
        // add.
        if (res != BatchResult.NO_EVENTS) {
            if (res == BatchResult.SUCCESS) {
                this.failureCount = 0;
                this.backoffDelay = 0L;
            } else {
                this.failureCount++;
                // For example, after 3 failures the delay is 10 × 9 = 90 s, and from the 19th
                // failure on it is capped at 3600 s.
                this.backoffDelay = Math.min((long)(10.0D * Math.pow(this.failureCount, 2.0D)), 3600L);
            }
            // Sending goes on after success and after failure until the queue is empty.
            this.schedulePost(true);
        }
    }
}
