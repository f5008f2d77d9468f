package com.telteno.mobile.backend.net;

/**
 * Per-event counters indexed by RequestEvent.getIndex().
 */
public final class RequestStats {

    private long[] counts;

    public RequestStats() {
    }

    public final void increment(final RequestEvent event) {
        // Throws NullPointerException until counts is assigned; the constructor leaves it null.
        counts[event.getIndex()]++;
    }
}
