package com.telteno.mobile.sync.metadata;

/**
 * Implementations receive this once the invalidation queue is drained or idle.
 */
public interface InvalidationCallback {

	/** Called when the updater has finished its current work. */
	void onStateUpdated();

}
