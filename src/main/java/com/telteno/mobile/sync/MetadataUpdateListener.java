/*
 * Metadata callback bound to the application: it skips a null or empty set with a debug log and
 * otherwise forwards the set to SyncApplication's static updateMetadata.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.metadata.MetadataListener;
import com.telteno.mobile.sync.util.Logger;

import java.util.Set;

final class MetadataUpdateListener implements MetadataListener {
    final SyncApplication application;

    MetadataUpdateListener(SyncApplication application) {
        this.application = application;
    }

    @Override
    public final void onMetadataUpdated(Set metadataCache) {
        // Null counts as empty.
        if (metadataCache == null || metadataCache.isEmpty()) {
            Logger.logDebug("SyncApplication", "no updated metadata found");
        } else {
            SyncApplication.updateMetadata(metadataCache);
        }
    }
}
