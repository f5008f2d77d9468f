/*
 * Request counters with fixed indexes 0 to 3; later indexes are derived from the previous
 * constant, so the order matters.
 */
package com.telteno.mobile.backend.net;

public enum RequestEvent {

    REQUESTS_SENT(0),
    REQUESTS_RETRIED(1),
    REQUESTS_SUCCEEDED(REQUESTS_RETRIED.getIndex() + 1),
    REQUESTS_FAILED(REQUESTS_SUCCEEDED.getIndex() + 1);

    private static final int VALUE_COUNT = RequestEvent.values().length;
    private final int index;

    private RequestEvent(
            final int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
