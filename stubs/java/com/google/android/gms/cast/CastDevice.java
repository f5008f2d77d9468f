// Stand-in for Play services' CastDevice (not served here): the cast device a selected media route names in its extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {
    /** Key of the device id in a route's extras. */
    public static final String EXTRA_CAST_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";

    private final String deviceId;

    private CastDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /** getFromBundle: the device of a route's extras, or null when they name none. */
    public static CastDevice b(Bundle extras) {
        String id = extras == null ? null : extras.getString(EXTRA_CAST_DEVICE_ID);
        return id == null ? null : new CastDevice(id);
    }
}
