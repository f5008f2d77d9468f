/*
 * Opens the SyncCacheDB database through Android's SQLiteOpenHelper, which calls onCreate for a
 * new file and onUpgrade or onDowngrade whenever the stored version differs from DATABASE_VERSION.
 * Both version paths clear the client sync state and then rebuild the schema, so cached rows are
 * discarded rather than migrated.
 */
package com.telteno.mobile.sync.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

/**
 * Helper class responsible for creating all required tables and indexes at cache database
 * creation and recreating them on any version change.
 */
public final class CacheDbOpenHelper extends SQLiteOpenHelper {
	private static final String LOG_TAG = "CacheDBOpenHelper";

	/**
	 * Database version; any change recreates the cache tables.
	 */
	private final static int DATABASE_VERSION = 53;
	private final static String DATABASE_NAME = "SyncCacheDB";

	public CacheDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		Logger.logDebug(LOG_TAG, "creating tables");
		ClientPreferences.resetSyncState();
		SyncDatabase.createTables(db);
		SyncDatabase.createIndexes(db);
		SyncDatabase.insertDefaultLists(db);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.logDebug(LOG_TAG, "upgrading table to version " + DATABASE_VERSION + " old: " + oldVersion
				+ " new: " + newVersion);
		
		ClientPreferences.resetSyncState();
		
		recreateTables(db);
		
		Logger.logDebug(LOG_TAG, "upgrading done.");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.logDebug(LOG_TAG, "downgrading table to version " + DATABASE_VERSION + " old: " + oldVersion
				+ " new: " + newVersion);

		ClientPreferences.resetSyncState();
		
		recreateTables(db);
		
		Logger.logDebug(LOG_TAG, "downgrading done.");
	}
	
	/**
	 * Indexes are dropped before their tables and created after them, because each index statement
	 * names a table that must exist; default lists go in last, into the new empty tables.
	 */
	private static void recreateTables(SQLiteDatabase db) {
		SyncDatabase.dropIndexes(db);
		SyncDatabase.dropTables(db);
		SyncDatabase.createTables(db);
		SyncDatabase.createIndexes(db);
		SyncDatabase.insertDefaultLists(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		
		// Write-ahead logging is available only from API 11 (Honeycomb), so older devices keep
		// SQLite's default rollback journal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Logger.logDebug(LOG_TAG, "enabling write ahead logging");
			db.enableWriteAheadLogging();
		}
		
	}
}
