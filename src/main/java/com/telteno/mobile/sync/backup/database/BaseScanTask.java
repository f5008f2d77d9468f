/*
 * Walks the folder trees of a session's backup targets depth-first and routes each non-hidden,
 * non-empty file that matches the current target's filter. When the session is active the file
 * goes to onFileFound, otherwise it is only counted in the stats. Per-folder progress is kept in
 * the controller's static ScanProgressMap, so a later walk restarts each folder at its recorded
 * index and skips folders marked finished. BackupScanController.startScan calls scanRoots and then
 * onPostExecute directly on the calling thread, while startAsyncScan goes through execute, which
 * leads to doInBackground.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.backup.BackupCancelledException;
import com.telteno.mobile.sync.backup.CancellableBackupTask;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;

abstract class BaseScanTask extends CancellableBackupTask {

	final BackupScanController owner;

	protected final BackupSession request;
	/**
	 * The scan's statistics: the session's own BackupStats, or a fresh one when the session has
	 * none. It is handed to onStatsReady at the end.
	 */
	protected final BackupStats listener;
	protected ScanListener callback;
	/**
	 * Set by scanRoots before each root is walked; scanDirectory and FileScanTask.onFileFound read
	 * its filter, type and remote-path rules from it.
	 */
	protected BackupTarget currentRoot;

	/**
	 * Set only when a walk is stopped by BackupCancelledException and never reset, so
	 * scanDirectory returns at once for every remaining root.
	 */
	protected boolean cancelled;

	@Override
	protected Object doInBackground(Object[] params) {
		return scanRoots((BackupTarget[]) params);
	}

	@Override
	/**
	 * Called in UI thread when scan has ended.
	 */
	protected void onPostExecute(Object result) {
		// With an active session and queued files, stats are reported only after
		// ScanCompleteCallback runs at the end of the bulk write. Otherwise they are reported at
		// once.
		if (!isCancelled() && !cancelRequested) {
			if (request.isActive() && !owner.pendingFiles.isEmpty()) {
					BackupDatabase.scheduleWrite(owner.pendingFiles, false, new ScanCompleteCallback(this));
			} else if (request.getControllerListener() != null) {
				request.getControllerListener().onStatsReady(listener);
			}
		} else {
			Logger.logError("FileScanner", "onPostExecute called when request was cancelled");
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		final File[] folderInfos = (File[]) values;
		if (!isCancelled() && !cancelRequested) {
			if (folderInfos[0] != null && callback != null) {
				final ScanListener l = callback;
			}
		} else {
			Logger.logDebug("FileScanner", "onProgressUpdate when cancelled");
		}
	}

	protected BaseScanTask(BackupScanController backupScanController, BackupSession request) {
		owner = backupScanController;
		this.request = request;
		final BackupStats state = request.getStats();
		this.listener = state == null ? new BackupStats(request) : state;
		callback = null;
		cancelled = false;
	}

	Void scanRoots(BackupTarget[] roots) {
		final Thread t = Thread.currentThread();
		Logger.logVerbose("FileScanner", "Start scan, thread id: " + t.getId());
		// A cancellation exception sets the cancelled flag, so the remaining roots are skipped.
		for (BackupTarget root : roots) {
			currentRoot = root;
			File file = new File(currentRoot.getRootPath());
			try {
				scanDirectory(file);
			} catch (BackupCancelledException e) {
				cancelled = true;
				Logger.logVerbose("FileScanner", "Scanning cancelled, thread id: " + t.getId());
			}
		}
		// The progress map is dropped only after a walk that was not cancelled, so the next scan
		// starts from the top of every folder.
		if (!cancelled && BackupScanController.scanCache != null) {
			BackupScanController.scanCache.clear();
			BackupScanController.scanCache = null;
		}
		if (callback != null) {
			final ScanListener l = callback;
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		if (request.getControllerListener() != null) {
			request.getControllerListener().onScanCancelled();
		}
	}

	@Override
	protected void onPreExecute() {
		if (request.getControllerListener() != null) {
			request.getControllerListener().onScanStarted();
		}
	}

	/**
	 * This gets called after a file is found during scanning.
	 *
	 * Subclasses can override this.
	 */
	protected void onFileFound(File file) {
		if (callback != null) {
			final ScanListener l = callback;
		}
	}

	/**
	 * Sequentially scan the folder tree
	 */
	private void scanDirectory(final File parentDir) throws BackupCancelledException {
		if (cancelled || BackupScanController.scanCache != null && BackupScanController.scanCache.isComplete(parentDir)) {
			// cancelled or already reached the end of this dir
			return;
		}

		File[] subFolders;
		try {
			subFolders = parentDir.listFiles();
			// File.listFiles returns null for a path that is not a readable directory.
			if (subFolders == null) {
				return;
			}
		} catch (SecurityException e) {
			return;
		}
		int n = subFolders.length;
		int startFrom = 0;

		// Resume point: if the map holds 7 for this folder, entries 0 to 6 are skipped and entry 7
		// is visited again.
		if (BackupScanController.scanCache != null) {
			startFrom = BackupScanController.scanCache.getProgress(parentDir);
		}
		for (int i = startFrom; i < n; ++i) {
			File file = subFolders[i];
			checkCancelled();
			if (cancelled) {
				return;
			}
			if (file.isHidden()) {
				continue;
			} 
			if (file.isDirectory()) {
				scanDirectory(file);
			} else {
				// Progress is recorded only at files handed to onFileFound, never at subfolders or
				// at files that are only counted.
				if (file.length() > 0 && currentRoot.matchesFilter(file)) {
					final ContentType type = currentRoot.getFileType(file);
					if (request.isActive()) {
						onFileFound(file);
						if (BackupScanController.scanCache != null) {
							BackupScanController.scanCache.setProgress(parentDir, i);
						}
					} else {
						listener.recordFile(type, file);
					}
				}
			}
		}

		// Reached only when the loop runs to the end; an early return leaves the last index, so
		// the folder is entered again on resume.
		if (BackupScanController.scanCache != null) {
			// mark this file as done
			BackupScanController.scanCache.setProgress(parentDir, Integer.MAX_VALUE);
		}
	}

}
