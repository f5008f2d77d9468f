/*
 * Watches a single folder, not its subfolders. It drops noisy event kinds and queues the rest as
 * (type, name) pairs. Each queued event cancels and reposts the flush, so a burst is handled once,
 * after one second without new events.
 */
package com.telteno.mobile.sync.backup.database;

import android.os.FileObserver;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

final class DirectoryObserver extends FileObserver {

	final BackupFolderObserver owner;
	final List pendingEvents;
	final String watchedPath;
	private final Runnable flushTask;

	public DirectoryObserver(BackupFolderObserver owner, String watchedPath, int eventMask) {
		super(watchedPath, eventMask);
		pendingEvents = new ArrayList();
		this.owner = owner;
		this.watchedPath = watchedPath;
		flushTask = new EventFlushTask(this, owner);
	}


	@Override
	public final void onEvent(int event, String path) {

		// Masking strips flag bits from the code; a code that masks to zero still passes the
		// filter, and the flush then ignores it.
		final int eventType = event & FileObserver.ALL_EVENTS;

		if (
			   eventType != FileObserver.ACCESS
			&& eventType != FileObserver.CLOSE_NOWRITE
			&& eventType != FileObserver.ATTRIB
			&& eventType != FileObserver.DELETE_SELF
			&& eventType != FileObserver.OPEN
			&& eventType != FileObserver.MODIFY
			&& eventType != FileObserver.MOVE_SELF
		) {
			// Locks on this, the same lock EventFlushTask holds while it drains the queue from the
			// handler thread.
			synchronized (this) {
				pendingEvents.add(new Pair(eventType, path));
			}
			owner.handler.removeCallbacks(flushTask);
			owner.handler.postDelayed(flushTask, 1000);
		}
	}
}
