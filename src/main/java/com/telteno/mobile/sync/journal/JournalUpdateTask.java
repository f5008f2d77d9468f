package com.telteno.mobile.sync.journal;

import java.util.List;

/**
 * Task to be executed by handler.
 */
final class JournalUpdateTask implements Runnable {
    /** The updater who owns this task. */
    final JournalUpdater owner;
    /**
     * May be null, in which case update(null) is called again.
     */
    final List pendingContexts;

    JournalUpdateTask(final JournalUpdater updater, final List contexts) {
        owner = updater;
        pendingContexts = contexts;
    }

    /**
     * Calls update() with the pending contexts.
     */
    @Override
    public void run() {
        owner.update(pendingContexts);
    }
}
