/*
 * Receives range updates, errors and the final fetched-entry count from journal fetching.
 */
package com.telteno.mobile.sync.backup;

public interface JournalCallback {
	
	void onRange(int oldTotal, int total);
	
	void onError(Exception e);

	void onCount(int fetchedCount);
}
