/*
 * Opens the SMS backup database under SmsBackupDatabase.DATABASE_NAME at version 5. Both first
 * creation and any version change drop and recreate the single backup table, so no cached rows
 * carry over from an older version.
 */
package com.telteno.mobile.sync.backup.sms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.mobile.sync.util.Logger;

/**
 * SmsBackupDbOpenHelper is to help create/upgrade backup DB.
 */
public final class SmsBackupDbOpenHelper extends SQLiteOpenHelper {

  /**
   * To set DB version for table creation/upgrade.
   */
  static final int DATABASE_VERSION = 5;

  public SmsBackupDbOpenHelper(final Context context) {
    super(context, SmsBackupDatabase.DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * For table creation.
   */
  @Override
  public void onCreate(final SQLiteDatabase db) {
    Logger.logDebug("SmsBackupDBOpenHelper", "creating tables");
    SmsBackupDatabase.dropTable(db);
    SmsBackupDatabase.createTable(db);
  }

  /**
   * To handle DB upgrade.
   */
  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    Logger.logDebug("SmsBackupDBOpenHelper", "upgrading table to version " + DATABASE_VERSION + " old: " + oldVersion + " new: " + newVersion);

    // An upgrade discards every cached backup state. Messages found by the next scan are stored
    // again as unregistered, because addScannedSms finds no matching row.
    SmsBackupDatabase.dropTable(db);
    SmsBackupDatabase.createTable(db);
  }
}
