/*
 * Runs at most one MetadataLoadTask at a time against the database, holding the listener that
 * receives its results. start ignores a request while currentQuery is set, and logs a warning
 * instead. cancel cancels the running task and clears currentQuery, so that a later start can
 * launch a fresh query.
 */
package com.telteno.mobile.sync.metadata;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.util.Logger;

/**
 * Helper class for running database queries that fetch a list of file keys.
 */
public class MetadataQueryRunner {

	static final String TAG = MetadataQueryRunner.class.getSimpleName();
	final SQLiteDatabase database;
	final MetadataFetchListener listener;

	MetadataLoadTask currentQuery = null;

	public MetadataQueryRunner(final SQLiteDatabase database, final MetadataFetchListener listener) {
		this.database = database;
		this.listener = listener;
	}

	public final void cancel() {
		if (this.currentQuery != null) {
			this.currentQuery.cancel(false);
			this.currentQuery = null;
		}
	}

	final void start() {
		if (this.currentQuery != null) {
			Logger.logWarn(TAG, "query already in progress, ignoring new req for it");
		} else {
			this.currentQuery = new MetadataLoadTask(this);
			this.currentQuery.executeCompat(new Void[0]);
		}
	}
}
