/*
 * Receives the accumulated device list on success, or the partial list together with its failure.
 */
package com.telteno.mobile.sync.util;

import java.io.IOException;
import java.util.List;

public interface DeviceListObserver {
    void onDevicesLoaded(List devices);
    void onDevicesLoadFailed(List devices, IOException failure);
}
