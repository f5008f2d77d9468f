/*
 * Drains one DirectoryObserver's queue on the handler thread, holding the observer's lock. It
 * rebuilds full paths and adds watchers for created or moved-in folders. It drops watchers for
 * deleted or moved-out paths and forwards the five handled codes to BackupFolderObserver.onEvent;
 * any other code is discarded.
 */
package com.telteno.mobile.sync.backup.database;

import android.os.FileObserver;
import android.util.Pair;

import java.io.File;
import java.util.Iterator;

final class EventFlushTask implements Runnable {

	final DirectoryObserver observer;
	final BackupFolderObserver owner;

	EventFlushTask(DirectoryObserver observer, BackupFolderObserver owner) {
		this.observer = observer;
		this.owner = owner;
	}


	@Override
	public final void run() {

		synchronized (observer) {

			final Iterator events = observer.pendingEvents.iterator();

			while (events.hasNext()) {

				final Pair event = (Pair) events.next();
				// The queued name is relative to the watched folder, so the full path is rebuilt
				// here.
				final String path = observer.watchedPath + "/" + (String) event.second;
				final int eventCode = ((Integer) event.first).intValue();
				boolean process = false;
				final File file = new File(path);

				switch (eventCode) {
					case FileObserver.CREATE:
						// New watchers are registered before onEvent runs, so files added to the
						// new folder later are seen.
						if (file.isDirectory()) observer.owner.watchTree(path);
						process = true;
						break;
					case FileObserver.CLOSE_WRITE:
						process = true;
						break;
					case FileObserver.MOVED_TO:
						process = true;
						if (file.isDirectory()) observer.owner.watchTree(path);
						break;
					case FileObserver.DELETE:
						// After a delete the path no longer exists, so the watcher is looked up by path alone
						{
							// Only folders have entries in watchers, so for a deleted file this
							// lookup misses and only the event is forwarded.
							final DirectoryObserver watcher = (DirectoryObserver) observer.owner.watchers.get(path);
							if (watcher != null) {
								watcher.stopWatching();
								observer.owner.watchers.remove(path);
							}
						}
						process = true;
						break;
					case FileObserver.MOVED_FROM:
						 // old file path; it no longer exists, so the watcher is looked up by path alone
						{
							final DirectoryObserver watcher = (DirectoryObserver) observer.owner.watchers.get(path);
							if (watcher != null) {
								watcher.stopWatching();
								observer.owner.watchers.remove(path);
							}
						}
						process = true;
						break;
				}

				if (process) observer.owner.onEvent(eventCode, path);
			}

			// Clearing happens under the lock, so events queued during the flush wait until it has
			// finished.
			observer.pendingEvents.clear();
		}
	}
}
