package com.telteno.mobile.sync.backup.sms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.messages.MessageJson;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupDbManager;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DbHelper class to cache sms records for backup.
 */
public final class SmsBackupDatabase extends BackupDbManager {

  /** The table name for sms backup. */
  private static final String TABLE_NAME = "sms_backup";

  /**
   * Name of the sms backup database.
   */
  static final String DATABASE_NAME = TABLE_NAME + "_DB";

  /**
   * The fields for table.
   */
  private static final String SMS_ID = "sms_id";
  /**
   * Rows are keyed by the message's processed time, so two messages with the same processed time
   * share one row.
   */
  private static final String SMS_CHECKSUM = "sms_checksum";
  private static final String SMS_FSIO_KEY = "sms_fsio_key";
  private static final String SMS_CONTENT = "sms_content";
  private static final String SMS_BACKUP_STATE = "sms_backup_state";
  private static final String SMS_TRASHED_STATE = "sms_trashed_state";

  /**
   * Values of the backup state column.
   */
  private static final int STATE_FSIO = 1;
  /**
   * Scanned messages are stored in this state until a successful or handled backend response marks
   * them registered.
   */
  private static final int STATE_UNREGISTERED = 2;
  private static final int STATE_REGISTERED = 3;

  /** Number of messages handed to one task. */
  private static final int UPLOAD_BATCH_SIZE = 100;

  /**
   * Statement to create backup table.
   */
  private static final String TABLE_CREATE = "CREATE TABLE "
      + TABLE_NAME + " (" + SMS_ID + " INTEGER, "
      + SMS_FSIO_KEY + " TEXT, "
      + SMS_CHECKSUM + " INTEGER, "
      + SMS_CONTENT + " TEXT, "
      + SMS_BACKUP_STATE + " INTEGER, "
      + SMS_TRASHED_STATE + " INTEGER, PRIMARY KEY (" + SMS_ID + "));";

  /**
   * Callers pass the database being created or upgraded, not necessarily the one returned by
   * getDatabase().
   */
  public static void createTable(final SQLiteDatabase db) {
    createTable(TABLE_CREATE, db);
  }

  public static void dropTable(final SQLiteDatabase db) {
    dropTable(TABLE_NAME, db);
  }

  public static void clearTable(final SQLiteDatabase db) {
    BackupDbManager.clearTable(TABLE_NAME, db);
  }

  /**
   * @param full true clears the whole table; false drops rows without an FSIO key
   *             and sets the remaining rows to FSIO state
   */
  public static void resetToFsioState(final boolean full) {
    // Only the non-full path runs inside a transaction; the full clear is a single statement.
    SQLiteDatabase db = getDatabase();
    if (full) {
      clearTable(TABLE_NAME, db);
    } else {
      db.beginTransaction();
      try {
        // Rows that never got an FSIO key are removed before the others are reset.
        deleteOrphanedSms();

        ContentValues cv = new ContentValues();
        cv.put(SMS_BACKUP_STATE, STATE_FSIO);
        // A null where clause updates every remaining row, so after this no row is left in
        // unregistered or registered state.
        int updated = db.update(TABLE_NAME, cv, null, null);
        Logger.logDebug("BackupDBManager", "Reset to FSIO state for " + updated + " messages");
        db.setTransactionSuccessful();
      } catch (SQLException e) {
        Logger.logError("BackupDBManager", "reset sms SQL failure: " + Logger.stackTraceOf(e));
        throw e;
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Takes a collection of SmsMessages fetched from the backend
   * and stores them into the internal cache table in FSIO state.
   *
   * @param messages the messages to add
   */
  public static void addSmsFromFsio(final Collection<SmsMessage> messages) {
    SQLiteDatabase db = getDatabase();
    // One transaction for the whole collection, so a failure part way rolls back every insert made
    // in this call.
    db.beginTransaction();

    try {
      for (SmsMessage message : messages) {
        ContentValues cv = new ContentValues();
        cv.put(SMS_ID, message.getProcessedTime());
        cv.put(SMS_FSIO_KEY, message.getHashKey());
        // The checksum is the message's hashCode, so it matches later only while hashCode stays
        // stable for equal content.
        cv.put(SMS_CHECKSUM, message.hashCode());
        cv.put(SMS_CONTENT, MessageJson.toJson(message).toString());
        cv.put(SMS_BACKUP_STATE, STATE_FSIO);
        cv.put(SMS_TRASHED_STATE, 0);
        insertRow(TABLE_NAME, cv, db);
      }

      db.setTransactionSuccessful();
    } catch (Throwable t) {
      Logger.logError("BackupDBManager", "add sms failure: " + Logger.stackTraceOf(t));
    } finally {
      db.endTransaction();
    }
  }

  private static final int MAX_FETCH_SIZE_LOW_MEM = UPLOAD_BATCH_SIZE * 10;

  /**
   * Gets the locally stored SmsMessages that are in FSIO state and have content,
   * grouped into tasks.
   *
   * @return collection of tasks
   */
  public static Collection<SmsBackupTask> loadWaitingSms() {
    SQLiteDatabase db = getDatabase();

    // At most 1000 rows are read per call, which gives at most 10 tasks of 100 messages; any
    // remaining rows wait for the next call.
    String selectQuery = "SELECT " + SMS_FSIO_KEY + ',' + SMS_CONTENT + ' '
                         + "FROM " + TABLE_NAME + ' '
                         + "WHERE " + SMS_BACKUP_STATE + " = " + STATE_FSIO + ' '
                         + "AND " + SMS_CONTENT + " IS NOT NULL "
                         + "LIMIT " + Integer.toString(MAX_FETCH_SIZE_LOW_MEM);

    String recipient = ClientPreferences.getDeviceId();
    Cursor cursor = db.rawQuery(selectQuery, null);
    Collection<SmsBackupTask> result = new ArrayList<SmsBackupTask>();
    try {
      List<SmsMessage> messages = new ArrayList<SmsMessage>(UPLOAD_BATCH_SIZE);
      while (cursor.moveToNext()) {
        String hashKey = cursor.getString(0);
        String content = cursor.getString(1);
        try {
          JSONObject json = new JSONObject(content);
          SmsMessage task = MessageJson.fromJson(json);

          // The db just caches the content but does not keep the user data.
          task.setHashKey(hashKey);
          task.setRecipient(recipient);

          messages.add(task);
          // isLast() closes the final partial batch, so 250 rows give tasks of 100, 100 and 50. If
          // the last row fails to parse, messages collected after the previous full batch are
          // never added to a task.
          if (messages.size() == UPLOAD_BATCH_SIZE || cursor.isLast()) {
            result.add(new SmsBackupTask(messages));
            messages = new ArrayList<SmsMessage>(UPLOAD_BATCH_SIZE);
          }

        } catch (JSONException e) {
          Logger.logError("BackupDBManager", "get sms waiting encode failure: " + Logger.stackTraceOf(e));
          continue;
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  private static final int MAX_FETCH_SIZE = UPLOAD_BATCH_SIZE * 10;

  /**
   * Gets the locally stored SmsMessages that are not yet in the backend,
   * grouped into upload tasks.
   *
   * @return collection of upload tasks
   */
  public static Collection<SmsUploadTask> loadSmsForSync() {
    SQLiteDatabase db = getDatabase();

    // Unlike loadWaitingSms, rows with null content are not filtered, so they reach the JSON
    // parser.
    String selectQuery = "SELECT " + SMS_ID + ',' + SMS_CONTENT + ' '
                         + "FROM " + TABLE_NAME + ' '
                         + "WHERE " + SMS_BACKUP_STATE + " = " + STATE_UNREGISTERED + ' '
                         + "LIMIT " + Integer.toString(MAX_FETCH_SIZE);

    String recipient = ClientPreferences.getDeviceId();
    Cursor cursor = db.rawQuery(selectQuery, null);
    Collection<SmsUploadTask> result = new ArrayList<SmsUploadTask>();
    try {
      List<SmsMessage> messages = new ArrayList<SmsMessage>(UPLOAD_BATCH_SIZE);
      while (cursor.moveToNext()) {
        long hashKey = cursor.getLong(0);
        String content = cursor.getString(1);
        try {
          JSONObject json = new JSONObject(content);
          SmsMessage task = MessageJson.fromJson(json);

          // The db just caches the content but does not keep the user data.
          task.setProcessedTime(hashKey);
          task.setRecipient(recipient);

          messages.add(task);
          if (messages.size() == UPLOAD_BATCH_SIZE || cursor.isLast()) {
            result.add(new SmsUploadTask(messages));
            messages = new ArrayList<SmsMessage>(UPLOAD_BATCH_SIZE);
          }

        } catch (JSONException e) {
          Logger.logError("BackupDBManager", "get sms encode failure: " + Logger.stackTraceOf(e));
          continue;
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Adds all messages from messages, with an id, checksum and state appropriate
   * for the purpose of awaiting to be backed up.
   * <p/>
   * A message already present in DB is marked as synced instead.
   *
   * @param messages the messages to add
   */
  public static void addScannedSms(final Collection<SmsMessage> messages) {
    SQLiteDatabase db = getDatabase();
    db.beginTransaction();

    try {
      for (SmsMessage message : messages) {
        // Only the same id with the same checksum counts as stored; a changed checksum inserts
        // again under the same primary key.
        if (!isSmsStored(message)) {
          ContentValues cv = new ContentValues();
          cv.put(SMS_ID, message.getProcessedTime());
          cv.put(SMS_CHECKSUM, message.hashCode());
          cv.put(SMS_CONTENT, MessageJson.toJson(message).toString());
          cv.put(SMS_BACKUP_STATE, STATE_UNREGISTERED);
          insertRow(TABLE_NAME, cv, db);
        } else {
          // This opens a nested transaction on the same database, so it commits or rolls back with
          // the outer one.
          markAsSynced(message);
        }
      }

      db.setTransactionSuccessful();
    } catch (Throwable t) {
      Logger.logError("BackupDBManager", "add scanned failure: " + Logger.stackTraceOf(t));
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Checks whether the message is already stored with the same id and checksum
   * in FSIO or registered state.
   *
   * @param sms SmsMessage
   * @return true if such a row exists, else false.
   */
  private static boolean isSmsStored(final SmsMessage sms) {
    // compile an SQL statement to get the row count
    SQLiteDatabase db = getDatabase();
    // The id is compared as a quoted string against an INTEGER column; SQLite's column affinity
    // converts it before comparing.
    String selectQuery = "SELECT count(*) FROM " + TABLE_NAME + " WHERE "
                         + SMS_ID + " = \'" + sms.getProcessedTime() + "\' AND "
                         + SMS_CHECKSUM + " = " + sms.hashCode() + " AND "
                         + "(" + SMS_BACKUP_STATE + " = " + STATE_REGISTERED + " OR "
                         + SMS_BACKUP_STATE + " = " + STATE_FSIO + ")";
    SQLiteStatement statement = db.compileStatement(selectQuery);

    try {
      if (statement.simpleQueryForLong() > 0L) {
        return true;
      } else {
        return false;
      }
    } finally {
      statement.close();
    }
  }

  /**
   * Returns 0 without querying when SMS backup is disabled. Counts both unregistered and
   * FSIO-state rows.
   */
  public static long countSmsNeedingSync() {
    long count = 0L;

    if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS)) {
      SQLiteDatabase db = getDatabase();
      String selectQuery = "SELECT count(*) FROM " + TABLE_NAME + " WHERE "
                           + SMS_BACKUP_STATE + " = " + STATE_UNREGISTERED + " OR "
                           + SMS_BACKUP_STATE + " = " + STATE_FSIO;
      SQLiteStatement statement = db.compileStatement(selectQuery);

      try {
        count = statement.simpleQueryForLong();
        Logger.logDebug("BackupDBManager", "Count of SMS needing sync: " + count);
      } finally {
        statement.close();
      }
    }

    return count;
  }

  /**
   * Sets the stored row with the id of the given message to registered state.
   *
   * @param message the SmsMessage which has been synced.
   */
  public static void markAsSynced(final SmsMessage message) {
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    cv.put(SMS_BACKUP_STATE, STATE_REGISTERED);

    db.beginTransaction();
    try {
      int rows = db.update(TABLE_NAME, cv, SMS_ID + " = ?", new String[]{String.valueOf(message.getProcessedTime())});
      // The id is the primary key, so at most one row can match; zero rows (no stored message)
      // passes.
      Assert.assertTrue(rows < 2);
      db.setTransactionSuccessful();
    } catch (SQLException e) {
      Logger.logError("BackupDBManager", "set sms SQL failure: " + Logger.stackTraceOf(e));
      throw e;
    } finally {
      db.endTransaction();
    }
  }

  public static SQLiteDatabase getDatabase() {
    return ((SyncApplication) SyncApplication.getAppContext()).getCacheDatabase();
  }

  /**
   * Delete local sms with empty FSIO keys.
   */
  private static long deleteOrphanedSms() {
    SQLiteDatabase db = getDatabase();

    db.beginTransaction();
    long lost;
    try {
      // Runs as a nested transaction when called from resetToFsioState, so its delete is undone if
      // the outer reset fails.
      lost = db.delete(TABLE_NAME, SMS_FSIO_KEY + " IS NULL", null);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    return lost;
  }
}
