package com.telteno.mobile.sync.util;

/**
 * Callbacks from TaskQueue; onStarted runs later through the Handler, not inside enqueue.
 */
public interface TaskQueueCallback {
	/** Starts the background task */
	void onStarted(Object task);

	/** Executed if a task is cancelled */
	void onCancelled(Object task);

	/** Executed when a new item is added to the queue */
	void onAdded(Object task);
}
