/*
 * Runs a consent-collecting task and then adds one event to the client's event queue, as one unit
 * of work that the client submits to its single-thread executor.
 */
package com.telteno.upstream;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Callback to enqueue an event
 */
final class ConnectionCallable implements Callable {

    final UpstreamImplementation impl;
    final CollectConsentCallable task;
    final JSONObject data;

    ConnectionCallable(UpstreamImplementation impl, CollectConsentCallable task, JSONObject data) {
        this.impl = impl;
        this.task = task;
        this.data = data;
    }

    @Override
    public final Object call() {
        // The task runs first, on this same thread, and only then is the event added.
        task.call();
        impl.queue.addEvent(data);
        return null;
    }
}
