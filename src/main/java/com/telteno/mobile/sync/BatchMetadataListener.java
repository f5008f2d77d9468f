/*
 * Receives a list of journaling events and starts one metadata fetch per event against the
 * application's backend API, with a new ItemMetadataListener handling each fetch's result.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.journal.MetadataListener;
import com.telteno.mobile.sync.journal.JournalingContext;
import com.telteno.mobile.sync.metadata.MetadataFetcher;

import java.util.List;

final class BatchMetadataListener implements MetadataListener {
    final SyncApplication application;

    BatchMetadataListener(SyncApplication application) {
        this.application = application;
    }

    @Override
    public final void onMetadataReceived(List events) {
        // An empty list starts no fetches.
        for (JournalingContext event : (List<JournalingContext>) events) {
            MetadataFetcher.fetch(event, this.application.getBackendApi(), new ItemMetadataListener(this));
        }
    }
}
