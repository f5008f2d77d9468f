package com.telteno.mobile.sync.metadata;

import java.util.Set;

/**
 * Receives the storage keys of the files whose metadata changed on the server.
 */
public interface MetadataListener {

    /**
     * An empty set means nothing changed or the search failed.
     */
    void onMetadataUpdated(Set metadataCache);
}
