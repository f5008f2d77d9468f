/*
 * Callback that hands a DeviceFolder result to its implementer.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;

public interface ResultCallback {
    void onResult(DeviceFolder result);
}
