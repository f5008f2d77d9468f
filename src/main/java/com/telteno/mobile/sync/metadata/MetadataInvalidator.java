package com.telteno.mobile.sync.metadata;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.util.CompatAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Metadata db updater class. Keeps track of a set of keys and sets because of
 * them the metadata is marked as not available.
 */
public final class MetadataInvalidator {

	/** Database to process the metadata to. */
	final SQLiteDatabase database;

	private final InvalidationCallback callback;

	/** Tells if there is database writing work running. */
	CompatAsyncTask pendingTask;

	/** Queue of storage keys for corresponding files. */
	final Map pendingKeys = new HashMap();

	public MetadataInvalidator(final SQLiteDatabase database,
			final InvalidationCallback courier) {
		this.database = database;
		this.callback = courier;
	}

	/** If there are queued keys, start the invalidation task; otherwise notify the callback. */
	final void runInvalidation() {
		// Only one task runs at a time. Keys added meanwhile wait in pendingKeys until the running
		// task finishes and calls back here.
		if (this.pendingTask == null && !this.pendingKeys.isEmpty()) {
			this.pendingTask = new MetadataInvalidationTask(this);
			this.pendingTask.executeCompat(new Void[0]);
		} else {
			// The callback fires only when no task is started, including an idle call with an
			// empty queue.
			this.callback.onStateUpdated();
		}
	}

	public final void invalidate(final Set keys) {
		for (final Iterator i = keys.iterator(); i.hasNext();) {
			final String key = (String) i.next();
			// The map is used as a set; repeated keys collapse into one entry.
			this.pendingKeys.put(key, 0);
		}
		runInvalidation();
	}

	protected final boolean isRunning() {
		return this.pendingTask != null;
	}
}
