/*
 * Runs after the bulk write that onPostExecute schedules. It empties the controller's pending
 * list, then reports the scan's stats.
 */
package com.telteno.mobile.sync.backup.database;

final class ScanCompleteCallback implements BackupWriteListener {

	final BaseScanTask task;

	ScanCompleteCallback(BaseScanTask baseScanTask) {
		super();
		task = baseScanTask;
	}

	@Override
	public final void onTaskFinished() {
		task.owner.pendingFiles.clear();
		if (task.request.getControllerListener() != null) {
			task.request.getControllerListener().onStatsReady(task.listener);
		}
	}
}
