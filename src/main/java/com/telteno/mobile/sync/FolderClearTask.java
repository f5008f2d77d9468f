/*
 * Clears one folder on a background task for ClearCachePreferenceFragment. When the folder equals
 * offlineCachePath, offline states in the main database are cleared first. Then any running scan
 * is cancelled, the folder's contents are deleted recursively while the folder itself stays, and
 * the task sleeps 500 ms. On completion it dismisses the fragment's dialog, clears the fragment's
 * clearTask reference and queues a new scan of the same path.
 */
package com.telteno.mobile.sync;

import android.os.SystemClock;

import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;

import junit.framework.Assert;

final class FolderClearTask extends CompatAsyncTask {
	final ClearCachePreferenceFragment fragment;
	private final String folderKey;

	
	@Override
	protected final Object doInBackground(final Object[] params) {
		if (this.folderKey.equals(this.fragment.offlineCachePath)) {
			SyncDatabase.clearOfflineStates(((SyncApplication)SyncApplication.getAppContext()).getMainDatabase());
		}
		this.removeFolderContent(this.folderKey);
		SystemClock.sleep(500L);
		return true;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		SyncDialog.dismissDialog(this.fragment.getActivity(), ClearCachePreferenceFragment.tag);
		this.fragment.clearTask = null;
		this.fragment.queuePathScan(this.folderKey);
	}

	public FolderClearTask(ClearCachePreferenceFragment fragment2, final String folderKey2) {
		this.fragment = fragment2;
		folderKey = folderKey2;
	}

	private void removeFolderContent(String folderName) {
		Logger.logDebug(ClearCachePreferenceFragment.tag, "removeFolderContent " + folderName);

		// The running scan is cancelled and dropped before deleting; onPostExecute queues a fresh
		// scan afterwards.
		if (fragment.scanTask != null) {
			fragment.scanTask.cancelScan();
			fragment.scanTask = null;
		}

		File fileList = new File(folderName);
		// A missing path or a plain file is left alone, and a null listing from an I/O error also
		// returns quietly.
		if (!fileList.isDirectory()) {
			return;
		}
		String[] listOfFiles = fileList.list();
		if (listOfFiles == null) {
			return;
		}
		for (int i = 0; i < listOfFiles.length; i++) {
			File f = new File(fileList, listOfFiles[i]);
			// Subdirectories are emptied first because File.delete fails on a non-empty directory.
			// Delete results are ignored, so files that cannot be removed stay in place.
			if (f.isDirectory() == true) {
				removeFolderContent(f.getAbsolutePath());
				f.delete();
			} else {
				new File(fileList, listOfFiles[i]).delete();
			}
		}
	}
}
