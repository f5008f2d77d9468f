/*
 * Callback told whether a device metadata update succeeded or failed.
 */
package com.telteno.mobile.backend.fsio.devices;

public interface DeviceFolderListener {

	public void onComplete(MetadataUpdateResult result);
}
