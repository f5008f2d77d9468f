/*
 * Opens the contact_backup_DB database at version 1. On first creation and on any version change
 * it deletes the contact backup table and builds it again through ContactBackupDb, so an upgrade
 * discards every stored backup row.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.mobile.sync.util.Logger;

public final class ContactBackupDbHelper extends SQLiteOpenHelper {
    private final static String LOG_NAME = "ContactBackupDBOpenHelper";

    public static final String DATABASE_NAME = "contact_backup_DB";
    public static final int DATABASE_VERSION = 1;

    public ContactBackupDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Logger.logDebug(LOG_NAME, "creating tables, version: " + DATABASE_VERSION);
        ContactBackupDb.deleteTable(db);
        ContactBackupDb.createTable(db);
    }

    /**
     * No migration is done; oldVersion and newVersion are only logged before the table is rebuilt.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logDebug(LOG_NAME, "upgrading table to version " + DATABASE_VERSION +
                " old: " + oldVersion + " new: " + newVersion);
        ContactBackupDb.deleteTable(db);
        ContactBackupDb.createTable(db);
    }
}
