/*
 * Read-only view of sync progress that notifications render: state, counters, item names and
 * fraction.
 */
package com.telteno.mobile.sync.notification;

public interface ProgressSource {

	SyncState getState();
	
	boolean isPaused();

	int	getCurrentIndex();
	
	int	getSkipped(SyncState type);
	
	String getCurrentName();

	String getNames(SyncState type);
	
	int	getTotal(SyncState type);

	float getProgress();

}
