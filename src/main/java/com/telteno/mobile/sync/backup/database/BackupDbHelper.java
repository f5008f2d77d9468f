/*
 * Opens the backup database at schema version 4, and creates or migrates the backup table when
 * SQLite reports a new or older file.
 */
package com.telteno.mobile.sync.backup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.mobile.sync.util.Logger;

public final class BackupDbHelper extends SQLiteOpenHelper
{
	public BackupDbHelper(final Context pContext)
	{
		// NOTE: when changing database schema, remember to bump version number
		super(pContext, "BackupDB", null, 4);
	}

	@Override
	public final void onCreate(final SQLiteDatabase pDb)
	{
		Logger.logDebug("FileBackupDBOpenHelper", "creating tables");

		// Calls resetTable before createTable, the same pair onUpgrade uses for versions it cannot
		// migrate.
		BackupDatabase.resetTable(pDb);
		BackupDatabase.createTable(pDb);
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase pDb, final int pOldVersion, final int pNewVersion)
	{
		Logger.logDebug("FileBackupDBOpenHelper", "upgrading table to version 4 old: " + pOldVersion + " new: " + pNewVersion);

		// Only version 3 is migrated in place; every other older version is rebuilt through
		// resetTable and createTable.
		if (pOldVersion == 3)
		{
			// schema is up to date but adding upload Id
			pDb.beginTransaction();
			try
			{
				// add upload id column
				pDb.execSQL("ALTER TABLE backup ADD COLUMN bytes_upload_id");

				// migrate status 3 to status 4
				final ContentValues done = new ContentValues();
				// Status 3 is moved to 4 before 2 is moved to 3. The reverse order would push the
				// former status-2 rows on to 4 as well.
				done.put("backup_status", 4);
				pDb.update("backup", done, "backup_status = ?", new String[]
				{ "3" });

				// migrate status 2 to status 3
				final ContentValues selected = new ContentValues();
				selected.put("backup_status", 3);
				pDb.update("backup", selected, "backup_status = ?", new String[]
				{ "2" });

				pDb.setTransactionSuccessful();
			}
			catch (final SQLException e)
			{
				Logger.logError("FileBackupDBOpenHelper", "onUpgrade SQL failure: " + e);
				// Rethrown after the rollback so the upgrade does not finish with a partly
				// migrated table.
				throw e;
			}
			finally
			{
				pDb.endTransaction();
			}
		}
		else
		{
			BackupDatabase.resetTable(pDb);
			BackupDatabase.createTable(pDb);
		}
	}
}
