/*
 * Receives a backup run's progress, failure, final restored count or cancellation.
 */
package com.telteno.mobile.sync.backup.sms;

public interface BackupObserver {

	void onProgress(int restoredCount, int totalCount);

	void onFailure(Exception ex);

	void onRetrieved(int restoredCount);

	void onCancelled();

}
