package com.telteno.mobile.backend.net;

import java.util.Arrays;

/**
 * Per-event counters indexed by RequestEvent.getIndex().
 */
public final class RequestStats {

    private long[] counts;

    public RequestStats() {
        counts = new long[0];
    }

    public final void increment(final RequestEvent event) {
        // Grows counts as needed so it can hold the event's index.
        final int index = event.getIndex();
        if (index >= counts.length) {
            counts = Arrays.copyOf(counts, index + 1);
        }
        counts[index]++;
    }
}
