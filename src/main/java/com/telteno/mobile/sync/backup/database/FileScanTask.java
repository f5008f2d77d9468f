/*
 * Turns each file found by the scan into a BackupItemImpl with its remote path, type, modification
 * time and size. Items not yet backed up go into the controller's shared pendingFiles and the
 * stats, and a running count goes to the controller listener.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.backup.BackupItemImpl;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;

final class FileScanTask extends BaseScanTask {
	private int count = 0;
	final BackupScanController owner;

	FileScanTask(BackupScanController backupScanController, BackupSession request) {
		super(backupScanController, request);
		owner = backupScanController;
	}

	@Override
	protected final void onFileFound(File file) {
		final String filePath = file.getPath();

		final ContentType type = currentRoot.getFileType(file);
		final String pathWithTag = currentRoot.buildRemotePath(file, type);

		final String modifiedTime = Long.toString(file.lastModified());

		BackupItemImpl item = new BackupItemImpl(filePath, pathWithTag, type, modifiedTime, file.length());
		if (!BackupDatabase.isBackedUp(item)) {
			if (currentRoot.getUseExtensionTag()) {
				Logger.logDebug("FileScanner", "PATH: " + pathWithTag);
			}
			if (request.isActive()) {
				owner.pendingFiles.add(item);
				listener.recordFile(type, file);
				// flush pending files to the database in bulk
				final int FLUSH_TRESHOLD = 500;
				// The list is flushed when it exceeds 500, that is on the 501st item. Whatever is
				// left is written by onPostExecute.
				if (owner.pendingFiles.size() > FLUSH_TRESHOLD) {
					BackupDatabase.addScannedFiles(owner.pendingFiles, false);
					owner.pendingFiles.clear();
				}
			}
			BackupControllerListener observer = request.getControllerListener();
			// The count covers only items that isBackedUp rejected.
			count++;
			if (observer != null) {
				observer.onProgress(count);
			}
			super.onFileFound(file);
		}
	}
}
