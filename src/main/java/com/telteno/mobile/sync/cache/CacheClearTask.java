package com.telteno.mobile.sync.cache;

/**
 * Notifies changes for the collected row IDs and clears the collection.
 */
final class CacheClearTask implements Runnable {
    private CacheClearTask() {
    }

    /**
     * The byte parameter is ignored; it only lets package code create an instance while the no-arg
     * constructor stays private.
     */
    CacheClearTask(byte unused) {
        this();
    }

    @Override
    public void run() {
        // Changes are notified before the set is cleared. Reversing the order would notify an
        // empty set.
        SyncDatabase.notifyRowsChanged(SyncDatabase.pendingStarIds);
        SyncDatabase.pendingStarIds.clear();
    }
}
