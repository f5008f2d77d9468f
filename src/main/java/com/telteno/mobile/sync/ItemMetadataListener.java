/*
 * Per-fetch callback that skips a null or empty metadata set with a debug log and otherwise passes
 * the set to SyncApplication's static updateMetadata.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.metadata.MetadataListener;
import com.telteno.mobile.sync.util.Logger;

import java.util.Set;

final class ItemMetadataListener implements MetadataListener {
    final BatchMetadataListener batchListener;

    ItemMetadataListener(BatchMetadataListener batchMetadataListener) {
        this.batchListener = batchMetadataListener;
    }

    @Override
    public final void onMetadataUpdated(Set metadataCache) {
        // Null is handled the same as empty.
        if (metadataCache == null || metadataCache.isEmpty()) {
            Logger.logDebug("SyncApplication", "no updated metadata found");
        } else {
            SyncApplication.updateMetadata(metadataCache);
        }
    }
}
