package com.telteno.mobile.sync.stream;

/**
 * Types of streams: live stream and progressive stream.
 */
public enum StreamType {
    /**
     * Only PROGRESSIVE is used, as StreamDetails.defaultType.
     */
    PROGRESSIVE, LIVE
}
