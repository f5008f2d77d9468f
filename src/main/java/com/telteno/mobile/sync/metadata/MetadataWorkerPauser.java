/*
 * Controls the application's MetadataWorker through PlaybackControl. Here start pauses: it stops
 * the worker if it is running. release stops it and starts it again from scratch, and isRunning
 * reports only whether offline mode is off, not the worker's own state.
 */
package com.telteno.mobile.sync.metadata;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.PlaybackControl;

/**
 * Controlling (start/stop/pause) for metadata download.
 */
public final class MetadataWorkerPauser implements PlaybackControl {

	@Override
	public final void start() {
		final MetadataWorker sync = SyncApplication.getSyncManager();
		if (sync.isStopped()) {
			Logger.logDebug("MetaDataWorkerPauseableImpl", "MetadataWorker already stopped.");
		} else {
			sync.stop();
		}
	}

	@Override
	public final void release() {
		final MetadataWorker sync = SyncApplication.getSyncManager();
		sync.stop();
		sync.start();
	}

	@Override
	public final boolean isRunning() {
		return !OfflineState.isOffline();
	}
}
