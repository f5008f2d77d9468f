package com.telteno.mobile.sync.cast;

/**
 * Cast device types supported by the Client.
 *
 */
public enum CastDeviceType {
    /**
     * Google Chromecast.
     */
    CHROMECAST;
}
