/*
 * Callback run by ScanWriteTask after its queue has been written.
 */
package com.telteno.mobile.sync.backup.database;

public interface BackupWriteListener
{
	public void onTaskFinished();
}
