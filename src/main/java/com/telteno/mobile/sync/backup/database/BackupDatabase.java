/*
 * Keeps the backup table, one row per local file path, which tracks the media files that still
 * need uploading. getBackupFileInfo turns scanned paths into rows, which are written either
 * synchronously through addFiles or on a background ScanWriteTask through scheduleFile and
 * scheduleWrite; both routes end in addScannedFiles, which skips unchanged files via isBackedUp. A
 * row gets backup_status 1 when queued or marked for resync, 2 once setFileBackup records an
 * upload id, and 3 after setBackedUp. The select and count methods read only rows in status 1 or
 * 2, and all access goes through the application's folder database returned by getDatabase.
 */
package com.telteno.mobile.sync.backup.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupDbManager;
import com.telteno.mobile.sync.backup.BackupItemImpl;
import com.telteno.mobile.sync.filetransfer.BackupUploadTask;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileHasher;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Holds list of paths/files waiting to be backed up
 */
public class BackupDatabase extends BackupDbManager
{
	/* *****************************************************************************
	 * STATIC DATA
	 ***************************************************************************** */
	private static long backedUpBytes;
	/**
	 * Most recent write task. scheduleWrite reuses it while it still accepts files and replaces it
	 * otherwise, so earlier tasks keep draining on their own.
	 */
	private static ScanWriteTask writerTask;

	/**
	 * Log tag, also used by ScanWriteTask in the same package.
	 */
	protected static final String TAG = BackupDatabase.class.getSimpleName();

	/* *****************************************************************************
	 * TABLES
	 ***************************************************************************** */
	public static void createTable(final SQLiteDatabase pDb)
	{
		// local_path is the primary key, so each device path has at most one row. addScannedFiles
		// relies on this to replace rows with CONFLICT_REPLACE, and the update methods assert at
		// most one matched row.
		final StringBuilder sb = new StringBuilder("CREATE TABLE backup (")
				.append("local_path TEXT, ")
				.append("backup_path TEXT, ")
				.append("file_type STRING, ")
				.append("backup_status INTEGER, ")
				.append("last_modified STRING, ")
				.append("file_checksum STRING, ")
				.append("file_size INTEGER, ")
				.append("bytes_upload_id INTEGER, ")
				.append("PRIMARY KEY (local_path)")
				.append(");");

		createTable(sb.toString(), pDb);
	}

	public static void dropTable(final SQLiteDatabase pDb)
	{
		clearTable("backup", pDb);
	}

	public static void resetTable(final SQLiteDatabase db)
	{
		dropTable("backup", db);
	}

	/**
	 * Returns null, with a warning, when the path is under none of the scanned folders. Otherwise
	 * it builds an item holding the absolute path, the remote path chosen by the matching target
	 * for this type, the modification time as a decimal millisecond string, and the current file
	 * length.
	 */
	private static BackupFileInfo getBackupFileInfo(final String pPath, final ContentType pFileType, final String[] pScannedFolders, final Map pStorageHierarchy)
	{
		BackupFileInfo item = null;
		final BackupTarget storage = BackupScanController.pathToStorageEntry(pPath, pScannedFolders, pStorageHierarchy);
		if (storage == null)
		{
			Logger.logWarn(TAG, "getBackupFileInfo: file not in backup folder: " + pPath);
			return item;
		}

		final File file = new File(pPath);
		final String localPath = file.getAbsolutePath();
		final String backupPath = storage.buildRemotePath(file, pFileType);

		final String lastModified = Long.toString(file.lastModified());
		item = new BackupItemImpl(localPath, backupPath, pFileType, lastModified, file.length());
		return item;
	}

	/**
	 * Converts each path and writes the results on the calling thread, dropping paths outside the
	 * scanned folders; files already backed up are skipped by the check inside addScannedFiles.
	 */
	public static void addFiles(final List pPaths, final ContentType pType, final String[] pScannedFolders, final Map pStorageHierarchy)
	{
		BackupFileInfo item = null;
		final List files = new ArrayList();

		for (final Iterator iter = pPaths.iterator(); iter.hasNext();)
		{
			final String path = (String) iter.next();
			item = getBackupFileInfo(path, pType, pScannedFolders, pStorageHierarchy);
			if (item != null)
				files.add(item);
		}

		addScannedFiles(files, true);
	}

	/**
	 * Asynchronous single-file variant. Nothing is scheduled when the path lies outside the
	 * scanned folders, so pListener is not called in that case.
	 */
	public static void scheduleFile(final String pPath, final ContentType pType, final BackupWriteListener pListener, final String[] pScannedFolders, final Map pStorageHierarchy)
	{
		final BackupFileInfo item = getBackupFileInfo(pPath, pType, pScannedFolders, pStorageHierarchy);
		if (item != null)
		{
			final List files = new ArrayList();
			files.add(item);
			scheduleWrite(files, true, pListener);
		}
	}

	/**
	 * pFiles must be non-empty and of one content type, since enqueueFiles reads its first
	 * element. A task refuses files once it has drained its queue, or when their type differs from
	 * the one it already holds. A new task then takes them, with its listener and check flag taken
	 * from this call.
	 */
	public static void scheduleWrite(final Collection pFiles, final boolean pCheckBackupStatus, final BackupWriteListener pListener)
	{
		// if the running task still accepts files, skip starting new task
		if (writerTask == null || !writerTask.enqueueFiles(pFiles))
		{
			// creates new task and adds files to queue, then executes it
			writerTask = new ScanWriteTask(pListener, pCheckBackupStatus);
			// A new task has an open queue and no type yet, so it accepts the first batch; the
			// assertion guards that.
			Assert.assertTrue(writerTask.enqueueFiles(pFiles));
			writerTask.executeCompat();
		}

	}

	/**
	 * With pFileNotBackedUpCheck false every file is written; otherwise files that isBackedUp
	 * reports as unchanged are skipped. All rows share one transaction, so a batch commits
	 * together.
	 */
	public static void addScannedFiles(final Collection files, final boolean pFileNotBackedUpCheck)
	{
		final long time = System.currentTimeMillis();
		final SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try
		{
			for (final Iterator iter = files.iterator(); iter.hasNext();)
			{
				final BackupFileInfo file = (BackupFileInfo) iter.next();

				if (!pFileNotBackedUpCheck || !BackupDatabase.isBackedUp(file))
				{
					Logger.logDebug(TAG, "addScannedFiles: " + file.getLocalPath() + " : " + file.getSize());

					final ContentValues values = new ContentValues();
					// A checksum already set, for example by isBackedUp when the file was newer
					// than its row, is reused so the file is not hashed twice. A null MD5 is
					// stored as an empty string.
					String checksum = file.getChecksum();
					if (checksum == null || checksum.length() == 0)
					{
						checksum = FileHasher.md5OfPath(file.getLocalPath());
						file.setChecksum(checksum);

						if (checksum == null)
							checksum = "";
					}

					values.put("local_path", file.getLocalPath());
					values.put("backup_path", file.getBackupPath());
					// Every written row is reset to status 1 with an empty upload id, so re-adding
					// a path queues it again from scratch.
					values.put("backup_status", 1);
					values.put("file_type", file.getFileType().toString());
					values.put("last_modified", file.getLastModified());
					values.put("file_checksum", checksum);
					values.put("file_size", file.getSize());
					values.put("bytes_upload_id", "");

					final SQLiteDatabase database = BackupDatabase.getDatabase();
					Assert.assertNotNull("backup");
					Assert.assertFalse(database.isReadOnly());

					try
					{
						// Replacing on the local_path key overwrites any existing row. A failed
						// insert is only logged, so the rest of the batch still commits.
						database.insertWithOnConflict("backup", null, values, SQLiteDatabase.CONFLICT_REPLACE);
					}
					catch (final SQLiteException e)
					{
						Logger.logError(TAG, "insert row failure: " + e);
					}
				}
			}
			db.setTransactionSuccessful();
		}
		catch (final Throwable e)
		{
			// Any other failure before setTransactionSuccessful leaves the transaction unmarked,
			// so endTransaction rolls back the whole batch; the error is logged and not rethrown.
			Logger.logError(TAG, "add scanned failure: " + e);
		}
		finally
		{
			db.endTransaction();
		}
		if (Logger.isLoggingEnabled())
			Logger.logDebug(TAG, "addScannedFiles duration: " + (System.currentTimeMillis() - time) + "ms");
	}

	/**
	 * Checks whether a file is already backed up. Checks both path formats,
	 * with uppercase DCIM and with lowercase dcim.
	 */
	public static boolean isBackedUp(final BackupFileInfo pFile)
	{
		// Starts true, so a SQLiteException, which is only logged, reports the file as backed up.
		boolean backedup = true;
		Cursor cursor = null;
		final SQLiteDatabase db = getDatabase();
		final String[] projection = new String[]
		{ "local_path", "last_modified", "file_checksum" };
		// Example: a local path /sdcard/DCIM/a.jpg is looked up first as /sdcard/dcim/a.jpg and
		// then as /sdcard/DCIM/a.jpg.
		final String[] args1 = new String[]
		{ pFile.getLocalPath().replaceAll("DCIM", "dcim") };
		final String[] args2 = new String[]
		{ pFile.getLocalPath().replaceAll("dcim", "DCIM") };

		try
		{
			cursor = db.query("backup", projection, "local_path = ?", args1, null, null, null, "1");
			Assert.assertFalse(cursor.getCount() > 1); // there should be always only 1 row
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				final String storedModified = cursor.getString(cursor.getColumnIndex("last_modified"));
				final long fileModified = Long.parseLong(pFile.getLastModified());
				final long backedupModified = Long.parseLong(storedModified);
				// A file that is not newer than the stored time counts as backed up without
				// hashing. A newer file is hashed, its fresh MD5 is kept on pFile for
				// addScannedFiles, and it counts as backed up only if that MD5 matches the stored
				// checksum. Example: stored time 1000 and file time 1500 with equal checksums
				// still counts as backed up.
				if (fileModified > backedupModified)
				{
					final String storedChecksum = cursor.getString(cursor.getColumnIndex("file_checksum"));
					final String localChecksum = FileHasher.md5OfPath(pFile.getLocalPath());
					pFile.setChecksum(localChecksum);
					backedup = storedChecksum.equals(localChecksum);
				}
				else
					// stored last-modify date is the same or after file modify time
					backedup = true;
			}
			else
			{
				// repeat search with alternative and check date
				cursor.close();
				// Makes the same decision for the alternative spelling; no row under either
				// spelling means the file is not backed up.
				cursor = db.query("backup", projection, "local_path = ?", args2, null, null, null, "1");
				if (cursor.getCount() != 0)
				{
					cursor.moveToFirst();
					final String storedModified = cursor.getString(cursor.getColumnIndex("last_modified"));
					final long fileModified = Long.parseLong(pFile.getLastModified());
					final long backedupModified = Long.parseLong(storedModified);
					if (fileModified > backedupModified)
					{
						final String storedChecksum = cursor.getString(cursor.getColumnIndex("file_checksum"));
						final String localChecksum = FileHasher.md5OfPath(pFile.getLocalPath());
						pFile.setChecksum(localChecksum);
						backedup = storedChecksum.equals(localChecksum);
					}
					else
						// stored last-modify date is the same or after file modify time
						backedup = true;
				}
				else
					backedup = false;
			}
		}
		catch (final SQLiteException e)
		{
			Logger.logError(TAG, "isBackup SQL failure: " + e);
		}
		finally
		{
			if (null != cursor)
				cursor.close();
		}
		return backedup;
	}

	/**
	 * Marks an upload as started by setting status 2 and storing the task's upload id on the row
	 * for its local path. A SQL failure rolls back and is rethrown to the caller.
	 */
	public static void setFileBackup(final BackupUploadTask task)
	{
		final SQLiteDatabase db = getDatabase();

		final ContentValues values = new ContentValues();
		values.put("backup_status", 2);
		values.put("bytes_upload_id", task.getUploadId());

		db.beginTransaction();
		try
		{
			final String selectionClause = "local_path = ?";
			final String selectionArgs[] =
			{ task.getBackupFile().getLocalPath() };
			final int rowsUpdated = db.update("backup", values, selectionClause, selectionArgs);
			Assert.assertTrue(rowsUpdated < 2);
			db.setTransactionSuccessful();
		}
		catch (final SQLException e)
		{
			Logger.logError(TAG, "setFileBackup SQL failure: " + e);
			throw e;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Sets status 1 on every row whose backup_path ends with the device path of an input, and
	 * returns the total number of rows changed. Example: device path Camera/a.jpg matches any
	 * backup_path ending in Camera/a.jpg. Inputs whose device path is null are skipped, and device
	 * paths ending in a slash are logged and skipped. No exception is caught, so a failure rolls
	 * back all updates.
	 */
	public static int markForResync(final List devicePaths)
	{
		int itemsFound = 0;
		final SQLiteDatabase db = getDatabase();
		final ContentValues values = new ContentValues();
		values.put("backup_status", 1);

		try
		{
			db.beginTransaction();

			for (final Iterator iter = devicePaths.iterator(); iter.hasNext();)
			{
				final String path = (String) iter.next();
				final String devicePath = FileUtils.getDevicePath(path);

				if (devicePath != null)
				{
					if (devicePath.endsWith("/"))
					{
						Logger.logError(TAG, "invalid resync key \"" + devicePath + "\"");
					}
					else
					{
						Logger.logDebug(TAG, "setting resync for \"" + devicePath + "\"");
						final String selectionClause = "backup_path LIKE ?";
						final String selectionArgs[] =
						{ "%" + devicePath };
						final int rowsUpdated = db.update("backup", values, selectionClause, selectionArgs);
						Logger.logDebug(TAG, "items found: " + rowsUpdated);
						itemsFound += rowsUpdated;
					}
				}
			}

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}

		return itemsFound;
	}

	/**
	 * Returns the number of backed up bytes since last reset
	 */
	public static long getBackedUpBytes()
	{
		return backedUpBytes;
	}

	/**
	 * Resets the backed up bytes counter
	 */
	public static void resetBackedUpBytes()
	{
		backedUpBytes = 0;
	}

	/**
	 * Records a completed upload: status 3, the file's current modification time and checksum, and
	 * a cleared upload id. The byte total grows before the commit and whatever the number of
	 * matched rows, and it lives only in memory until resetBackedUpBytes.
	 */
	public static void setBackedUp(final BackupFileInfo pFile)
	{
		final SQLiteDatabase db = getDatabase();

		final ContentValues values = new ContentValues();
		values.put("backup_status", 3);
		values.put("last_modified", pFile.getLastModified());
		values.put("file_checksum", pFile.getChecksum());
		values.put("bytes_upload_id", "");

		db.beginTransaction();
		try
		{
			final String selectionClause = "local_path = ?";
			final String selectionArgs[] =
			{ pFile.getLocalPath() };
			final int rowsUpdated = db.update("backup", values, selectionClause, selectionArgs);
			Assert.assertTrue(rowsUpdated < 2);
			backedUpBytes += pFile.getSize();
			db.setTransactionSuccessful();
		}
		catch (final SQLException e)
		{
			Logger.logError(TAG, "setBackedUp SQL failure: " + e);
			throw e;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/* *****************************************************************************
	 * SELECT METHODS
	 ***************************************************************************** */

	public static Collection getFilesNeedingBackup(final int maxFiles, final ContentType pType)
	{
		// Returns up to maxFiles pending rows of one type; Integer.MAX_VALUE means no LIMIT
		// clause. Sorting by status descending puts rows that already have an upload id from
		// setFileBackup (status 2) ahead of untouched ones (status 1).
		final SQLiteDatabase db = getDatabase();
		final StringBuilder qb = new StringBuilder();

		qb.append("SELECT ");
		qb.append("local_path,");
		qb.append("backup_path,");
		qb.append("file_type,");
		qb.append("last_modified,");
		qb.append("file_checksum,");
		qb.append("file_size,");
		qb.append("bytes_upload_id");
		qb.append(" FROM backup WHERE ");
		qb.append("(backup_status = 1 OR backup_status = 2 )");
		qb.append(" AND file_type = '" + pType.toString() + "'");
		qb.append(" ORDER BY backup_status DESC");
		// Example: maxFiles 50 adds LIMIT 50 to the query.
		final String queryString = maxFiles < Integer.MAX_VALUE ?
				qb.append(" LIMIT " + Integer.toString(maxFiles)).toString() : qb.toString();

		final Cursor cursor = db.rawQuery(queryString, null);
		final Collection collection = new ArrayList();

		try
		{
			BackupItemImpl file = null;
			while (cursor.moveToNext())
			{
				final String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
				final String backupPath = cursor.getString(cursor.getColumnIndex("backup_path"));
				final ContentType type = ContentType.valueOf(cursor.getString(cursor.getColumnIndex("file_type")));
				final String lastModified = cursor.getString(cursor.getColumnIndex("last_modified"));
				final String checksum = cursor.getString(cursor.getColumnIndex("file_checksum"));
				final long size = cursor.getLong(cursor.getColumnIndex("file_size"));
				final String uploadId = cursor.getString(cursor.getColumnIndex("bytes_upload_id"));

				file = new BackupItemImpl(localPath, backupPath, type, lastModified, checksum, uploadId);
				// Size is set separately because this constructor takes the checksum and upload id
				// instead of a size.
				file.setSize(size);
				collection.add(file);
			}
		}
		finally
		{
			cursor.close();
		}
		return collection;
	}

	public static long getCountOfFilesNeedingBackup()
	{
		// Only types with auto-upload enabled are counted, so pending rows of a disabled type are
		// ignored.
		long countOfFiles = 0;

		// collects the amount of photos and videos which are still waiting for backup
		if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_IMAGE))
			countOfFiles += countFilesNeedingBackup(ContentType.MEDIA_IMAGE);
		if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_VIDEO))
			countOfFiles += countFilesNeedingBackup(ContentType.MEDIA_VIDEO);

		Logger.logDebug(TAG, "getCountOfFilesNeedingBackup: " + countOfFiles);
		return countOfFiles;
	}

	/**
	 * calculates the amount of files which are still waiting for backup
	 */
	private static long countFilesNeedingBackup(final ContentType pContentTypeName)
	{
		final SQLiteDatabase db = getDatabase();
		// Pending means status 1 or 2, the same condition that getFilesNeedingBackup and
		// sumBytesNeedingBackup use.
		final String sql =
				new StringBuilder()
						.append("SELECT count(*) FROM backup")
						.append(" WHERE (backup_status = 1 OR backup_status = 2)")
						.append(" AND file_type = ").append("'").append(pContentTypeName).append("'")
						.toString();
		final SQLiteStatement statement = db.compileStatement(sql);
		try
		{
			return statement.simpleQueryForLong();
		}
		finally
		{
			statement.close();
		}
	}

	public static long getAmountOfBytesNeedingBackup()
	{
		// Sums pending sizes only for the image and video types that currently have auto-upload
		// enabled.
		long countOfBytes = 0;

		// collects the picture and video sizes which are still waiting for backup
		if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_IMAGE))
			countOfBytes += sumBytesNeedingBackup(ContentType.MEDIA_IMAGE);
		if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_VIDEO))
			countOfBytes += sumBytesNeedingBackup(ContentType.MEDIA_VIDEO);

		Logger.logDebug(TAG, "getAmountOfBytesNeedingBackup: " + countOfBytes);
		return countOfBytes;
	}

	/**
	 * calculates the amount of space needed for a group of files (ContentType)
	 * which are still waiting for backup
	 */
	private static long sumBytesNeedingBackup(final ContentType pContentTypeName)
	{
		final SQLiteDatabase db = getDatabase();
		final String sql =
				new StringBuilder()
						.append("SELECT SUM(file_size) FROM backup")
						.append(" WHERE (backup_status = 1 OR backup_status = 2)")
						.append(" AND file_type = ").append("'").append(pContentTypeName).append("'")
						.toString();
		final SQLiteStatement statement = db.compileStatement(sql);
		try
		{
			return statement.simpleQueryForLong();
		}
		finally
		{
			statement.close();
		}
	}

	public static void removeWaitingFile(final String pLocalPath)
	{
		Logger.logDebug(TAG, "removeWaitingFile: " + pLocalPath);
		final SQLiteDatabase db = getDatabase();

		db.beginTransaction();
		try
		{
			final String selectionClause = "local_path = ? ";
			final String selectionArgs[] =
			{ pLocalPath };

			// Deletes the row whatever its status, so isBackedUp finds no row and a later scan
			// treats the path as new.
			db.delete("backup", selectionClause, selectionArgs);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void removeWaitingFilesForFileType(final ContentType pType)
	{
		Logger.logDebug(TAG, "removeWaitingFilesForFileType " + pType);
		final SQLiteDatabase db = getDatabase();

		db.beginTransaction();
		try
		{
			// Deletes only pending rows (status 1 or 2). Rows in status 3 stay, so their files are
			// still recognized as backed up.
			final String selectionClause =
					"file_type = ? AND (backup_status = ? OR backup_status = ?)";
			final String selectionArgs[] =
					new String[]
					{
							pType.toString(),
							Integer.toString(1),
							Integer.toString(2) };

			db.delete("backup", selectionClause, selectionArgs);

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/* *****************************************************************************
	 * HELPERS ACCESS
	 ***************************************************************************** */

	public static SQLiteDatabase getDatabase()
	{
		// Requires the application context to be a SyncApplication; every method here uses this
		// shared database rather than opening its own.
		return ((SyncApplication) SyncApplication.getAppContext()).getFolderDatabase();
	}

}
