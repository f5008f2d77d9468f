package com.telteno.mobile.sync.notification;

/**
 * Runnable wrapper for calling onFinished when done.
 * @see ProgressTracker
 * @see SyncListener
 */

final class CompletionRunnable implements Runnable {

    /**
     * Tracker whose listener is called; the listener is read at run time, so a listener set after
     * construction is still used.
     */
    final ProgressTracker tracker;

    CompletionRunnable(ProgressTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        if (tracker.listener != null)
            tracker.listener.onFinished(tracker);
    }
}
