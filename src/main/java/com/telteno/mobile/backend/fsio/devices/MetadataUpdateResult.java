/*
 * Outcome passed to DeviceFolderListener after a metadata update request.
 */
package com.telteno.mobile.backend.fsio.devices;

public enum MetadataUpdateResult {
	Success,
	Failed,
}
