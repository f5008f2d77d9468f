/*
 * Runs when the TaskQueue handler posts it: it clears the queue's pending runnable, then reports
 * the task as started.
 */
package com.telteno.mobile.sync.util;

final class TaskQueueRunnable implements Runnable {
	final TaskQueue queue;
	final Object task;
	
	TaskQueueRunnable(final TaskQueue queue, final Object task) {
		this.queue = queue;
		this.task = task;
	}

	@Override
	public final void run() {
		queue.pendingRunnable = null;
		queue.callback.onStarted(task);
	}
}
