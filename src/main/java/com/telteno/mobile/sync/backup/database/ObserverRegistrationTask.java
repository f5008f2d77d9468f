/*
 * AsyncTask that creates a BackupFolderObserver for each image and video target from
 * BackupScanController. It starts them off the UI thread, because startWatching lists every folder
 * in each tree. It then hands the map to the callback on the UI thread. Cancellation is checked
 * after every step.
 */
package com.telteno.mobile.sync.backup.database;

import android.os.AsyncTask;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public final class ObserverRegistrationTask extends AsyncTask {

	/**
	 * BackupTarget does not override equals or hashCode, so each target instance is its own key.
	 */
	private final HashMap<BackupTarget, BackupFolderObserver> observers = new HashMap<BackupTarget, BackupFolderObserver>();
	private final RegistrationCallback callback;


	@Override
	protected final Object doInBackground(Object[] params) {

		Logger.logDebug("BackupFolderObserverRegistrationTask", "Registering BackupFolderObservers task start...");

		// Observe the image and video backup folders
		final List targets = BackupScanController.buildPathList(new ContentType[] { ContentType.MEDIA_IMAGE, ContentType.MEDIA_VIDEO });

		if (stopIfCancelled()) return null;
		for (BackupTarget target : (List<BackupTarget>) targets) {
			final String folder = target.getRootPath();
			final BackupFolderObserver observer = new BackupFolderObserver(folder);
			observers.put(target, observer);
			if (stopIfCancelled()) return null;
		}

		// All observers are created before any starts, so a cancellation before this loop leaves
		// no active watches.
		for (BackupFolderObserver observer : (Collection<BackupFolderObserver>) observers.values()) {
			observer.startWatching();
			if (stopIfCancelled()) return null;
		}

		return null;
	}


	@Override
	protected final void onPostExecute(Object result) {
		// doInBackground returns null on every path; the observers field carries the real result.
		// AsyncTask skips this method after a cancellation.
		super.onPostExecute((HashMap<BackupTarget, BackupFolderObserver>) result);
		Logger.logDebug("BackupFolderObserverRegistrationTask", "...registering BackupFolderObservers task done.");
		callback.onObserversReady(observers);
	}


	public ObserverRegistrationTask(RegistrationCallback callback) {
		// Assert throws for a null callback, so onPostExecute can call it without a check.
		Assert.assertNotNull(callback);
		this.callback = callback;
	}


	/**
	 * Stops every observer registered so far and empties the map, so a cancelled run leaves no
	 * watches behind.
	 */
	private boolean stopIfCancelled() {
		if (isCancelled()) {
			// Stop observers
			for (Map.Entry<BackupTarget, BackupFolderObserver> target : observers.entrySet()) {
				target.getValue().stopWatching();
			}
			observers.clear();
			Logger.logDebug("BackupFolderObserverRegistrationTask", "...registering BackupFolderObservers task cancelled.");
			return true;
		}
		return false;
	}
}
