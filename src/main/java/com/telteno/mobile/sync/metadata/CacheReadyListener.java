/*
 * Restarts the metadata worker when the invalidator reports cache states updated; start may still
 * decline if invalidation or another run is active.
 */
package com.telteno.mobile.sync.metadata;

import com.telteno.mobile.sync.util.Logger;

final class CacheReadyListener implements InvalidationCallback {

    final MetadataWorker worker;

    CacheReadyListener(final MetadataWorker sMetadataWorker) {
        this.worker = sMetadataWorker;
    }

    @Override
    public final void onStateUpdated() {
        Logger.logDebug(MetadataWorker.TAG, "Cache states updated. Starting work.");
        this.worker.start();
    }
}
