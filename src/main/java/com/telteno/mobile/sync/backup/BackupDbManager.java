/*
 * Static helpers for subclasses that create, drop, empty and insert into SQLite tables. SQL
 * failures are logged rather than passed back to the caller.
 */
package com.telteno.mobile.sync.backup;

import static com.telteno.mobile.sync.util.Logger.logDebug;
import static com.telteno.mobile.sync.util.Logger.logError;
import static com.telteno.mobile.sync.util.Logger.logWarn;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

public abstract class BackupDbManager {

	/**
	 * Runs the CREATE statement outside any transaction. Errors are logged and swallowed, so
	 * callers cannot tell whether the table exists afterwards.
	 */
	protected static void createTable(final String createSql, final SQLiteDatabase db) {
		logDebug("BackupDBManager", "creating table");
		try {
			db.execSQL(createSql);
		} catch (SQLException e) {
			logError("BackupDBManager", "exec SQL failed: " + Logger.stackTraceOf(e));
		} catch (Exception e) {
			logError("BackupDBManager", "generic failure: " + e);
		}
	}

	protected static void dropTable(final String tableName, final SQLiteDatabase db) {
		db.beginTransaction();

		try {
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			// Only reached when the drop succeeds. On an exception the transaction ends unmarked
			// and is rolled back.
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			logWarn("BackupDBManager", "drop table failed", e);
		} catch (Exception e) {
			logError("BackupDBManager", "generic failure: " + e);
		} finally {
			db.endTransaction();
		}
	}

	protected static void clearTable(final String tableName, final SQLiteDatabase db) {
		// A read-only database fails this assertion with a junit AssertionFailedError before any
		// transaction starts.
		Assert.assertFalse(db.isReadOnly());
		db.beginTransaction();
		try {
			db.delete(tableName, null, null);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			logWarn("BackupDBManager", "clear table failed for: " + tableName, e);
		} catch (Exception e) {
			logError("BackupDBManager", "generic failure: " + e);
		} finally {
			db.endTransaction();
		}
	}

	protected static void insertRow(final String tableName, final ContentValues values, final SQLiteDatabase db) {
		Assert.assertNotNull(tableName);
		Assert.assertFalse(db.isReadOnly());
		try {
			// CONFLICT_REPLACE deletes any existing row that breaks a uniqueness constraint and
			// then inserts the new one, so re-inserting the same key overwrites instead of
			// failing.
			db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLiteException e) {
			logError("BackupDBManager", "insert failure: " + e);
		}
	}
}
