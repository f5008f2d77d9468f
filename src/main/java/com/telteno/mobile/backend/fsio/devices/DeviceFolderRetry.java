/*
 * Delayed runnable that re-runs its updater's sendIfDue and then frees the updater's pending-retry
 * slot.
 */
package com.telteno.mobile.backend.fsio.devices;

import com.telteno.mobile.sync.util.Logger;

final class DeviceFolderRetry implements Runnable {

	final DeviceFolderMetadataUpdater owner;
	final long scheduledTime;

	DeviceFolderRetry(DeviceFolderMetadataUpdater owner, long scheduledTime) {
		this.owner = owner;
		this.scheduledTime = scheduledTime;
	}

	@Override
	public final void run() {
		Logger.logDebug(DeviceFolderMetadataUpdater.TAG2, "run, now: " + scheduledTime);
		owner.sendIfDue();
		// Freed only after sendIfDue, so that call cannot schedule a second retry while this one
		// is still registered.
		owner.clearPendingRunnable();
	}
}
