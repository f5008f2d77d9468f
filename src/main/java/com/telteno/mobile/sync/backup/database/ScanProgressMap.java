package com.telteno.mobile.sync.backup.database;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps track of scan progress on a per-folder basis.
 * 
 * When the 'done' status of a folder is queried it is not yet marked 
 * complete. This is because interrupted scan needs to repeat parsing
 * that folder. Folder is marked complete only on return to parent folder in
 * scanDirectory method.
 */
final class ScanProgressMap {

	final BackupScanController owner;
	
	/** This is an in-memory log of scan progress, should not persist between app invocations */
	private final HashMap progress;

	public ScanProgressMap(BackupScanController backupScanController) {
		owner = backupScanController;
		progress = new HashMap();
	}

	public final void clear() {
		progress.clear();
	}

	public final boolean isComplete(File dir) {
		// Folders with no entry count as not complete.
		return progress.containsKey(dir) ? (((Integer) progress.get(dir)).intValue() == Integer.MAX_VALUE) : false;
	}

	public final int getProgress(File dir) {
		// A folder with no record starts at index zero.
		return progress.containsKey(dir) ? ((Integer) progress.get(dir)).intValue() : 0;
	}

	public final void setProgress(File dir, int progressIndex) {
		progress.put(dir, progressIndex);
	}
}
