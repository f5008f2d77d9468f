/*
 * Keeps one row per contact in the contact_backup SQLite table and moves each row between three
 * states: STATUS_REMOTE for rows written by addContacts, STATUS_LOCAL for scanned contacts with no
 * matching remote or synced row, and STATUS_SYNCED once a row is confirmed. Scanning feeds
 * addScannedContacts, which uses isUpToDate to choose between inserting a LOCAL row and marking
 * the existing row synced. getPendingUploads and getPendingDownloads read LOCAL and REMOTE rows
 * back as JSON-decoded snapshots grouped into task batches, and markSynced closes the loop. Every
 * method reaches the same database through getDatabase, and multi-row writes run inside one
 * transaction so that a batch that throws is rolled back as a whole.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.commands.ContactJsonMapper;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupDbManager;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database access methods for the contact backup table.
 */
public final class ContactBackupDb extends BackupDbManager {

    private static final String LOG_NAME = "BackupDBManager";
    private static final String TABLE_NAME = "contact_backup";
    private static final String SELECT = "SELECT ";
    private static final String SELECT_COUNT = "SELECT count(*) FROM ";
    /**
     * LIMIT caps each pending query at 1000 rows, and MAX_BATCH_SIZE splits those rows into tasks
     * of at most 100 snapshots each.
     */
    private static final int LIMIT = 1000;
    private static final int MAX_BATCH_SIZE = 100;

    /**
     * CONTACT_BACKUP_ID is the primary key and holds the snapshot timestamp, which is the value
     * isUpToDate and updateSyncState match rows on.
     */
    public static final String CONTACT_BACKUP_ID = "contact_id";
    public static final String CONTACT_FSIO_KEY = "contact_fsio_key";
    public static final String CONTACT_CHECKSUM = "contact_checksum";
    public static final String CONTACT_CONTENT = "contact_content";
    public static final String CONTACT_BACKUP_STATE = "contact_backup_state";
    private static final String CONTACT_TRASHED_STATE = "contact_trashed_state";

    /**
     * Values stored in CONTACT_BACKUP_STATE: LOCAL rows are selected for upload, REMOTE rows with
     * content are selected for download, and both count as pending in countPendingSync.
     */
    public static final int STATUS_REMOTE = 1;
    public static final int STATUS_LOCAL = 2;
    public static final int STATUS_SYNCED = 3;

    public static void dropTable(SQLiteDatabase db) {
        clearTable(TABLE_NAME, db);
    }

    /**
     * Schema: an integer id as primary key, a text FSIO key, an integer checksum, JSON text
     * content, an integer backup state and an integer trashed flag.
     */
    public static void createTable(SQLiteDatabase db) {
        createTable("CREATE TABLE " + TABLE_NAME + " (" + CONTACT_BACKUP_ID + " INTEGER, "
                + CONTACT_FSIO_KEY + " TEXT, " + CONTACT_CHECKSUM + " INTEGER, "
                + CONTACT_CONTENT + " TEXT, " + CONTACT_BACKUP_STATE
                + " INTEGER, " + CONTACT_TRASHED_STATE + " INTEGER, " + "PRIMARY KEY (" + CONTACT_BACKUP_ID + ")" + ");", db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        dropTable(TABLE_NAME, db);
    }

    /**
     * @param associatedTrue
     *            if true, all contact entries will be cleared;
     *            otherwise entries without an FSIO key are deleted and the rest set to FSIO state
     */
    public static void resetToFsio(boolean associatedTrue) {
        SQLiteDatabase db = getDatabase();
        if (associatedTrue) {
            clearTable(TABLE_NAME, db);
        } else {
            // deleteKeylessRows begins its own transaction, which on Android nests inside this
            // one, so the delete and the state update commit or roll back together.
            db.beginTransaction();
            try {
                deleteKeylessRows();
                ContentValues values = new ContentValues();
                values.put(CONTACT_BACKUP_STATE, STATUS_REMOTE);
                // A null where clause updates every remaining row, so after the delete all rows
                // are REMOTE and are offered again by getPendingDownloads if they have content.
                int count = db.update(TABLE_NAME, values, null, null);
                Logger.logDebug(LOG_NAME,
                        "Reset to FSIO state for " + count + " contacts");
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                Logger.logError(LOG_NAME, "reset failure: " + e);
                // Rethrown after logging so the caller sees the failure; the finally block ends
                // the transaction without success, which also rolls back the delete.
                throw e;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores downloaded snapshots as REMOTE rows with the trashed flag at 0, all in one
     * transaction.
     */
    public static void addContacts(Collection backups) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The collection is raw, so every element must be a BackupSnapshot; otherwise the cast
            // throws and lands in the catch below.
            for (Iterator iterator = backups.iterator(); iterator.hasNext();) {
                BackupSnapshot snapshot = (BackupSnapshot) iterator.next();
                ContentValues values = new ContentValues();
                String json = ContactJsonMapper.toJson(snapshot).toString();
                // The timestamp becomes the row id, the snapshot's checksum goes into the FSIO key
                // column, and hashCode goes into the checksum column that isUpToDate later
                // compares.
                values.put(CONTACT_BACKUP_ID, snapshot.getTimestamp());
                values.put(CONTACT_FSIO_KEY, snapshot.getChecksum());
                values.put(CONTACT_CHECKSUM, snapshot.hashCode());
                values.put(CONTACT_CONTENT, json);
                values.put(CONTACT_BACKUP_STATE, STATUS_REMOTE);
                values.put(CONTACT_TRASHED_STATE, 0);
                insertRow(TABLE_NAME, values, db);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.logError(LOG_NAME, "add failure: " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads up to LIMIT LOCAL rows and decodes each row's JSON into a snapshot. It restores the
     * row id as the snapshot timestamp, stamps the device id as owner, and cuts the snapshots into
     * ContactAutoUploadTask batches. When no rows match, the returned collection is empty.
     */
    public static Collection getPendingUploads() {
        SQLiteDatabase db = getDatabase();
        String selectSQL = SELECT
                + CONTACT_BACKUP_ID
                + "," + CONTACT_CONTENT + " FROM " + TABLE_NAME
                + " WHERE "
                + CONTACT_BACKUP_STATE + " = " + STATUS_LOCAL + " LIMIT "
                + Integer.toString(LIMIT);
        String owner = ClientPreferences.getDeviceId();
        Collection tasks = new ArrayList();

        List list = new ArrayList(MAX_BATCH_SIZE);
        Cursor c = db.rawQuery(selectSQL, null);
        try {
            while (c.moveToNext()) {
                long timestamp = c.getLong(0);
                String content = c.getString(1);
                try {
                    JSONObject json = new JSONObject(content);
                    BackupSnapshot snapshot = ContactJsonMapper
                            .fromJson(json);
                    snapshot.setTimestamp(timestamp);
                    snapshot.setOwner(owner);

                    list.add(snapshot);
                    // A batch closes at 100 snapshots or at the cursor's last row, so 250
                    // decodable rows yield tasks of 100, 100 and 50. A fresh list is created after
                    // each handoff so that each task keeps its own list.
                    if (list.size() >= MAX_BATCH_SIZE || c.isLast()) {
                        tasks.add(new ContactAutoUploadTask(list));
                        list = new ArrayList(MAX_BATCH_SIZE);
                    }
                } catch (JSONException e) {
                    Logger.logError(LOG_NAME, "encoding failure: " + e);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return tasks;
    }

    /**
     * Uses the same batching as getPendingUploads, but over REMOTE rows with non-null content. The
     * FSIO key column is copied into the snapshot's checksum, and the batches become
     * ContactBackupTask instances.
     */
    public static Collection getPendingDownloads() {
        SQLiteDatabase db = getDatabase();
        String selectSQL = SELECT + CONTACT_FSIO_KEY + "," + CONTACT_CONTENT
                + " FROM " + TABLE_NAME + " WHERE " + CONTACT_BACKUP_STATE
                + " = " + STATUS_REMOTE + " AND " + CONTACT_CONTENT
                + " IS NOT NULL LIMIT " + Integer.toString(LIMIT);
        String owner = ClientPreferences.getDeviceId();
        Collection tasks = new ArrayList();

        List list = new ArrayList(MAX_BATCH_SIZE);
        Cursor c = db.rawQuery(selectSQL, null);
        try {
            while (c.moveToNext()) {
                String checksum = c.getString(0);
                String content = c.getString(1);
                try {
                    JSONObject json = new JSONObject(content);
                    BackupSnapshot snapshot = ContactJsonMapper
                            .fromJson(json);
                    snapshot.setChecksum(checksum);
                    snapshot.setOwner(owner);

                    list.add(snapshot);
                    if (list.size() >= MAX_BATCH_SIZE || c.isLast()) {
                        tasks.add(new ContactBackupTask(list));
                        list = new ArrayList(MAX_BATCH_SIZE);
                    }
                } catch (JSONException e) {
                    Logger.logError(LOG_NAME, "encoding failure: " + e);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tasks;
    }

    /**
     * Inserts each scanned snapshot as a LOCAL row with no FSIO key, unless isUpToDate finds a
     * matching SYNCED or REMOTE row, in which case that row is set to SYNCED instead. All inserts
     * and updates share one transaction. Any Throwable is logged and not rethrown, and it rolls
     * back the whole scan batch, including the nested updateSyncState transactions.
     */
    public static void addScannedContacts(Collection list) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                BackupSnapshot snapshot = (BackupSnapshot) iterator.next();
                if (!isUpToDate(snapshot)) {
                    ContentValues values = new ContentValues();
                    values.put(CONTACT_BACKUP_ID, snapshot.getTimestamp());
                    values.put(CONTACT_CHECKSUM, snapshot.hashCode());
                    values.put(CONTACT_CONTENT,
                            ContactJsonMapper.toJson(snapshot).toString());
                    values.put(CONTACT_BACKUP_STATE, STATUS_LOCAL);
                    insertRow(TABLE_NAME, values, db);
                } else {
                    updateSyncState(db, snapshot);
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.logError(LOG_NAME, "add scanned failure: " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true when a row has the same id and the same hashCode-based checksum and is already
     * SYNCED or REMOTE. Example: a stored REMOTE row with id 42 and checksum 7 makes a scanned
     * snapshot with timestamp 42 and hashCode 7 up to date. A hashCode of 8, or a matching row
     * that is LOCAL, gives a count of 0 and leads to a fresh insert.
     */
    private static boolean isUpToDate(BackupSnapshot snapshot) {
        String compileExisting = SELECT_COUNT + TABLE_NAME + " WHERE "
                + CONTACT_BACKUP_ID + " = '" + snapshot.getTimestamp()
                + "' AND " + CONTACT_CHECKSUM + " = " + snapshot.hashCode()
                + " AND (" + CONTACT_BACKUP_STATE + " = " + STATUS_SYNCED
                + " OR " + CONTACT_BACKUP_STATE + " = " + STATUS_REMOTE + ")";

        SQLiteDatabase db = getDatabase();
        SQLiteStatement statement = db.compileStatement(compileExisting);
        long count;
        try {
            count = statement.simpleQueryForLong();
        } finally {
            statement.close();
        }

        return count > 0;
    }

    /**
     * Returns 0 without touching the database when contact auto-upload is off; otherwise counts
     * LOCAL plus REMOTE rows.
     */
    public static long countPendingSync() {
        long count = 0;
        if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
            SQLiteStatement query = getDatabase().compileStatement(
                    SELECT_COUNT + TABLE_NAME + " WHERE " + CONTACT_BACKUP_STATE
                            + " = " + STATUS_LOCAL + " OR "
                            + CONTACT_BACKUP_STATE + " = " + STATUS_REMOTE);
            try {
                count = query.simpleQueryForLong();
                Logger.logDebug(LOG_NAME, "Count of contacts needing sync: "
                        + count);
            } finally {
                query.close();
            }
        }
        return count;
    }

    public static void markSynced(BackupSnapshot snapshot) {
        updateSyncState(getDatabase(), snapshot);
    }

    /**
     * Sets the row whose id equals the snapshot timestamp to SYNCED; if no row matches, nothing is
     * updated and no error is raised. It runs in its own transaction, which nests when called from
     * addScannedContacts. SQL errors are logged and rethrown.
     */
    private static void updateSyncState(SQLiteDatabase db,
            BackupSnapshot snapshot) {
        ContentValues values = new ContentValues();
        values.put(CONTACT_BACKUP_STATE, STATUS_SYNCED);
        db.beginTransaction();
        try {
            int commonFilesUpdated = db.update(TABLE_NAME, values,
                    CONTACT_BACKUP_ID + " = ?",
                    new String[] { String.valueOf(snapshot.getTimestamp()) });
            Assert.assertTrue(commonFilesUpdated < 2); // should be at most one
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.logError(LOG_NAME, "sql update failure: " + e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

	/**
	 * Every table operation in this class goes through this accessor, which casts the application
	 * context to SyncApplication and returns its backup database.
	 */
	public static SQLiteDatabase getDatabase() {
		return ((SyncApplication) SyncApplication.getAppContext()).getBackupDatabase();
	}

    /**
     * Removes rows whose FSIO key is null, such as those written by addScannedContacts, and
     * returns how many were deleted. It is called only from resetToFsio, inside that method's
     * transaction.
     */
    private static long deleteKeylessRows() {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            long result = db.delete(TABLE_NAME, CONTACT_FSIO_KEY + " IS NULL",
                    null);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
