/*
 * Phases of a sync run: idle, end states and pause, then the scanning, backup and transfer steps.
 * isTransferring marks the file backup, upload and download steps.
 */
package com.telteno.mobile.sync.notification;

public enum SyncState {

	IDLE,
	COMPLETED,
	FAILED,
	CANCELLED,
	PAUSED,
	
	SCANNING_FILES,
	SCANNING_SMS,
	SCANNING_CONTACTS,
	
	BACKING_UP_FILES,
	BACKING_UP_SMS,
	BACKING_UP_CONTACTS,
	
	UPLOADING_FILES,
	DOWNLOADING_FILES;
	
	public final boolean isTransferring() {
		return	equals(BACKING_UP_FILES) ||
				equals(UPLOADING_FILES) ||
				equals(DOWNLOADING_FILES);
	}
}
