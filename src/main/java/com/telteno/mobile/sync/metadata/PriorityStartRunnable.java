/*
 * Delayed step of prioritize: copies the gathered keys into pendingPriority, clears the queue for
 * new arrivals, then starts the worker, whose fetchPending serves those keys first.
 */
package com.telteno.mobile.sync.metadata;

import com.telteno.mobile.sync.util.Logger;

import java.util.HashSet;

final class PriorityStartRunnable implements Runnable {
    final MetadataWorker worker;

    PriorityStartRunnable(final MetadataWorker sMetadataWorker) {
        this.worker = sMetadataWorker;
    }

    @Override
    public final void run() {
        Logger.logDebug(MetadataWorker.TAG, "Start work on priority items.");
        this.worker.pendingPriority = new HashSet(this.worker.priorityKeys);
        this.worker.priorityKeys.clear();
        this.worker.start();
    }
}
