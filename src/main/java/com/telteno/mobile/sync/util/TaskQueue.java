package com.telteno.mobile.sync.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskQueue runs one task at a time. Client is expected to call complete() / fail() and removing
 * tasks from task queue is never automatic.
 *
 */
public final class TaskQueue {
	private final List queue = new ArrayList(); 
	private Object current;
	private int successCount = 0;
	private int failureCount = 0;
	/**
	 * The Handler binds to the looper of the thread that creates the queue, and onStarted
	 * callbacks run there.
	 */
	private final Handler handler = new Handler();
	final TaskQueueCallback callback;
	Runnable pendingRunnable;

	public TaskQueue(final TaskQueueCallback callback) {
		this.callback = callback;
	}

	/**
	 * Add an item to the queue. Duplicate adds are possible, in which case the method returns false.
	 * @param task Task to add
	 * @return true, if successfully added, 
	 */
	public final boolean enqueue(final Object task) {
		boolean result = false;
		// A task is rejected when it is already pending or is the one running, compared by
		// equals().
		if (!queue.contains(task) && !task.equals(current)) {
			// Add to the queue and start execution
			queue.add(task);
			callback.onAdded(task);
			startNext();
			
			result = true;
		}

		return result;
	}

	/**
	 * If the given entry is active, cancel callback is executed immediately and current item will be set to null,
	 * otherwise the designated pending entry will be removed from the queue.
	 * @param task Task to cancel
	 */
	public final void cancel(Object task) {
		Logger.logDebug("TaskQueue", "cancel " + task);

		if (task.equals(current)) {
			// The stored instance is used so the callback receives the very object that was
			// queued.
			task = current;
			// Removing the posted runnable stops onStarted from firing for a task that has just
			// been cancelled.
			handler.removeCallbacks(pendingRunnable);
			current = null;
		} else {
			final int position = this.queue.indexOf(task);
			if (position >= 0) {
				task = this.queue.remove(position);
			}
		}

		// onCancelled runs even when the task was neither current nor queued.
		callback.onCancelled(task);
		startNext();
	}

	/**
	 * Cancel all pending tasks
	 */
	public final void cancelAll() {
		Logger.logDebug("TaskQueue", "cancelAll");

		// Like cancel(), this removes pendingRunnable; pending tasks get no onCancelled
		// callback.
		handler.removeCallbacks(pendingRunnable);
		Object cancelled = current;
		current = null;
		this.queue.clear();

		if (cancelled != null) {
			callback.onCancelled(cancelled);
		}
	}

	/**
	 * Starts the next task, if any in queued up
	 *
	 * @return true, if a task was started
	 */
	private boolean startNext() {
		boolean result = false;

		// Only one task is ever current; the next one starts only once current has been cleared.
		if (current == null && !queue.isEmpty()) {
			// Start next task
			current = queue.remove(0);
			pendingRunnable = new TaskQueueRunnable(this, current);
			handler.post(pendingRunnable);
			result = true;
		}

		return result;
	}

	/**
	 * @param task Task that completed
	 * @return true, if a task was started
	 */
	public final boolean complete(final Object task) {
		boolean result = false;

		// This can get triggered from exact same item ->current == null -> ignored here
		if (task != null && task.equals(current)) {
			successCount++;

			current = null;
			result = startNext();
		}

		return result;
	}

	/**
	 * Counts the task as failed and completes it. Execution will immediately start the next item
	 * in queue, if any
	 *
	 * @param task Failed task
	 * @return true, if a task was started
	 */
	public final boolean fail(final Object task) {
		// The failure is counted even when the task is not current and complete ignores it.
		failureCount++;
		return complete(task);
	}

	/**
	 * @return Number of items (pending + current active task) in the queue
	 */
	public final int size() {
		// This returns 0 whenever nothing is running, even if tasks are waiting.
		if (current == null) {
			return 0;
		} 
		
		return 1 + queue.size();
	}

	/**
	 * @return Current entry, if any
	 */
	public final Object getCurrent() {
		return current;
	}

	/**
	 * @return List of pending tasks in a copy of queue
	 */
	public final List getPendingTasks() {
		List result = new ArrayList();
		result.addAll(queue);
		return result;
	}

	/**
	 * Clean up the queue instance
	 */
	public final void clear() {
		Logger.logDebug("TaskQueue", "cleanUp");
		handler.removeCallbacks(pendingRunnable);
		current = null;
		queue.clear();
	}

	public final boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * Returns the given task back to the head of task queue.
	 *
	 * @param task Task to re-schedule
	 */
	public final boolean reschedule(final Object task) {
		boolean result = false;

		Logger.logDebug("TaskQueue", "reschedule " + task);

		// Reference equality is used here, unlike the equals() checks elsewhere; the task goes
		// back to the head and is posted again.
		if (!queue.contains(task) && task == current) {
			current = null;
			queue.add(0, task);
			startNext();
			result = true;
		}

		return result;
	}
}
