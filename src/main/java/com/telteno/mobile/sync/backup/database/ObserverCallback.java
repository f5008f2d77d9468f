/*
 * Listener given to BackupDatabase.scheduleFile. When a scheduled file finishes, it marks
 * auto-upload as enabled for that category and restarts the backup controller.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;

final class ObserverCallback implements BackupWriteListener {

	final BackupFolderObserver outer;
	final ContentType category;
	final SyncApplication app;

	ObserverCallback(BackupFolderObserver outer, ContentType category, SyncApplication app) {
		this.outer = outer;
		this.category = category;
		this.app = app;
	}


	@Override
	public final void onTaskFinished() {
		ClientPreferences.setAutoUploadFileType(category, true);
		app.getBackupController().restartBackup(app);
	}
}
