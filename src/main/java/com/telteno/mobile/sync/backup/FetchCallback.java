package com.telteno.mobile.sync.backup;

/**
 * Callback interface for fetch task runners.
 *
 */
public interface FetchCallback {

    /**
     * Starts fetching the next block of entries.
     */
    public abstract void fetchNext();

    /**
     * Called when all entries have been fetched.
     */
    public abstract void onFetchComplete();
}
