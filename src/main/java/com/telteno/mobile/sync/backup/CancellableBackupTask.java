/*
 * Async task base whose work can poll checkCancelled to abort with BackupCancelledException after
 * requestCancel has cancelled the task.
 */
package com.telteno.mobile.sync.backup;

import com.telteno.mobile.sync.util.CompatAsyncTask;

public abstract class CancellableBackupTask extends CompatAsyncTask {

	protected boolean cancelRequested = false;

	protected final void checkCancelled() throws BackupCancelledException {
		if (isCancelled()) {
			throw new BackupCancelledException();
		}
	}

	public final void requestCancel() {
		this.cancel(true);
		this.cancelRequested = true;
	}

}
