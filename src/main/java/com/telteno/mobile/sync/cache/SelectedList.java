package com.telteno.mobile.sync.cache;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * A selected FSIO list, held by its row id until the list itself is needed.
 */
public final class SelectedList {
    /**
     * Only the row id is held, so getMedia reads the list fresh from the database each time.
     */
    private final long rowId;

    SelectedList(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Null when the list is no longer in the database.
     */
    public final ContentMedia getMedia(SQLiteDatabase db) {
        return SyncDatabase.findListByRowId(rowId, db);
    }
}
