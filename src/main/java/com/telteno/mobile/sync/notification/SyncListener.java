package com.telteno.mobile.sync.notification;

/**
 * Callback to execute a specified action when progress is finished.
 * @see ProgressTracker
 * @see CompletionRunnable
 */

public interface SyncListener {
    /**
     * Called once progress is finished, with the tracker that finished.
     */
    public void onFinished(ProgressTracker tracker);
}
