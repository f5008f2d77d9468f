package com.telteno.mobile.sync.backup.database;

/**
 * Interface that is implemented by classes who are
 * interested about backup session status.
 * Provides useful callback methods.
 */
public interface BackupControllerListener
{
	/**
	 * Called when the scan is cancelled.
	 */
	public void onScanCancelled();

	/**
	 * Called when scanning has begun.
	 */
	public void onScanStarted();

	/**
	 * Called once the scan stats are complete.
	 */
	public void onStatsReady(BackupStats pStats);

	public void onProgress(int pFileCount);
}
