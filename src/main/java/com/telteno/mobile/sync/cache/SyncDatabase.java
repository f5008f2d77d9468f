/*
 * Keeps a local SQLite cache of synced content. It stores files, devices, lists, list memberships,
 * collaborations and participants, reads rows back as ContentMedia or DeviceFolder objects, and
 * broadcasts "sync.action.cache.changed" intents so listeners can refresh. Most writers open a
 * transaction, change rows, mark it successful and end it in a finally block; when a step throws,
 * the batch rolls back. insertEntries only collects changed row ids and keys into sets the caller
 * supplies, while insertMetadata and the flag setters send their own broadcasts. Beside the
 * database sit three static caches: row counts keyed by count SQL, devices keyed by data folder,
 * and backup point ids keyed by backup path. Writers clear or reload these when the rows behind
 * them change.
 */
package com.telteno.mobile.sync.cache;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.text.TextUtils;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentMedia2;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;
import com.telteno.mobile.backend.fsio.Visibility;
import com.telteno.mobile.backend.fsio.collaboration.CollaborationInfo;
import com.telteno.mobile.backend.fsio.collaboration.Participant;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.journal.JournalEntry;
import com.telteno.mobile.backend.fsio.lists.ContentList;
import com.telteno.mobile.backend.fsio.lists.ContentRef;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. Its state is the static caches below plus whatever SQLiteDatabase
 * each method is given; getDeviceByDataFolder, getDevicesByDataFolder and getBuPointIds fetch the
 * application's main database themselves.
 */
public abstract class SyncDatabase {

    private static final String TAG = "SYNC_DB";

    /**
     * The three built-in local lists. insertDefaultLists creates them, the list ordering puts them
     * ahead of other lists, and getListRowIds can exclude them.
     */
    private static final List<String> localListKeys = Arrays.asList(
            "/locallist/favorites",
            "/locallist/offline",
            "/locallist/shared");

    /**
     * Built once when the class loads, so the collections feature flag is read only at that
     * moment.
     */
    private static final String listOrderBy = getListOrderBy();
    /**
     * Builds an ORDER BY text such as "listKey = '/locallist/favorites' DESC, listKey =
     * '/locallist/offline' DESC, listKey = '/locallist/shared' DESC, createdDate DESC". Each
     * equality is 1 only for its own row, so sorting it DESC lifts favorites, then offline, then
     * shared above every other list, and the remaining lists follow newest first.
     */
    private static String getListOrderBy() {
        StringBuilder orderBy = new StringBuilder();
        for (String listKey : localListKeys) {
            orderBy.append("listKey").append(" = '")
                    .append(listKey).append("'").append(" DESC").append(", ");
        }
        orderBy.append("createdDate" + " DESC");

        // Without the collections feature only the local lists are loaded.
        if (!SyncApplication.isCollectionsFeatureOn()) {
            // The LIMIT travels inside the order-by text that db.query places at the end of the
            // statement. With three local keys this yields " LIMIT 3", and because the local lists
            // sort first, only they come back.
            orderBy.append(" LIMIT " + localListKeys.size());
        }

        return orderBy.toString();
    }

    /**
     * Newest-first order, used for collaborations when no sort is requested.
     */
    private static final String defaultOrderBy = "" + "createdDate" + " DESC";

    private static boolean cacheValid = false;

    // Column order is relied on by readMedia.
    private static final String[] fileColumns =
            "files.format,files.name,files.id,files.parent,files.type,files.contentType,files.metadataState,files.markedfordeletion,files.hidden_on_device,files.creationDate,files.uploadDate,files.shareCodes,files.tags,files.userMetadata,files.extension,files.contentSize,files.versionID,files.duration,files.album,files.pageCount,files.dimension,files.title,files.artist,files.smallPreview,files.largePreview,files.videoPreview,files.rowid,files.metadataUpdateAttemptCount,files.nextMetadataUpdateTime,files.av_status,files.offlinestate,files.dataFolder,files.drm"
                    .split(",");

    // SQL row reads per ms. Gets updated after large window queries.
    private static float queryRowsPerMs = 2f;

    // Backup point row ids by backup path.
    private static final Map<String, long[]> buPointCache = new HashMap<String, long[]>();
    /**
     * Maps a device's data folder to its DeviceFolder. insertDevice adds entries and loadDevices
     * replaces the whole content; dropTables and clearTables empty it. Access is synchronized on
     * the map itself.
     */
    private static final Map<String, DeviceFolder> devicesByDataFolder = new HashMap<String, DeviceFolder>();

    /**
     * Maps the exact count SQL text to its row count, so repeated counts of an unchanged query
     * skip the database. File writes and the notify methods clear the whole map rather than single
     * entries.
     */
    private static final Map<String, Integer> countCache = new HashMap<String, Integer>();

    /**
     * Row ids whose star state changed. setStarred adds to this set just before it reposts
     * notifyRunnable.
     */
    static final Set<Long> pendingStarIds = new HashSet<Long>();

    /**
     * One shared instance, so setStarred can remove a still-pending post and repost it. A burst of
     * star changes therefore ends in a single run, 100 ms after the last change.
     */
    private static CacheClearTask notifyRunnable = new CacheClearTask((byte) 0);

    /**
     * Finds the parent of the given media: the collaboration for collaboration roots,
     * otherwise the parent file.
     */
    public static ContentMedia findByKey(ContentMedia media, SQLiteDatabase database) {
        // For "/a/b/c" the parent path is "/a/b". findByParentAndName then looks up the row named
        // "b" whose parent is "/a".
        final String parentPath = FileUtils.getParentPath(media.path);
        ContentMedia parent;

        if (FileUtils.isCollabRoot(parentPath)) {
            parent = findCollaborationById(database, FileUtils.getCollabRoot(parentPath));
        } else if (parentPath != null && !parentPath.isEmpty()) {
            parent = findByParentAndName(parentPath, database);
        } else {
            // No parent path means the media is at the top level, so it has no parent row.
            return null;
        }

        return parent;
    }

    public static void notifyRowsChanged(final Set<Long> rowIds) {
        // Clears counts before broadcasting, so receivers that count again get fresh numbers
        // instead of cached ones.
        Logger.logCaller(TAG);

        synchronized (countCache) {
            countCache.clear();
        }

        final Intent intent = new Intent();
        intent.setAction("sync.action.cache.changed");

        // With null or no row ids the broadcast still goes out, but without the rows extra.
        if (rowIds != null && !rowIds.isEmpty()) {
            final long[] ids = new long[rowIds.size()];
            int index = 0;
            for (Long rowId : rowIds) {
                ids[index++] = rowId.longValue();
            }

            intent.putExtra("sync.extra.cache.changed.rows", ids);
        }

        SyncApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Turns object ids into row ids and broadcasts them. Each id is escaped with sqlEscapeString
     * and placed in an IN list. If the query fails, the failure is logged and whatever row ids
     * were already read are still broadcast.
     */
    private static void notifyFilesChangedByIds(final Set<String> objectIds,
            final SQLiteDatabase database) {
        final Set<Long> rowIds = new HashSet<Long>();

        Cursor cursor = null;
        final List<String> quotedIds = new ArrayList<String>();
        for (String objectId : objectIds) {
            quotedIds.add(DatabaseUtils.sqlEscapeString(objectId));
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("SELECT rowid FROM ").append("files")
                .append(" WHERE ").append("id").append(" IN (")
                .append(TextUtils.join(",", quotedIds))
                .append(")");

        try {
            cursor = database.rawQuery(builder.toString(), null);

            while (cursor.moveToNext()) {
                rowIds.add(cursor.getLong(0));
            }
        } catch (SQLException ex) {
            Logger.logDebug(TAG, "Failure getting rawIDs for object IDs", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        notifyRowsChanged(rowIds);
    }

    /**
     * Always drops cached counts, even when there are no keys to broadcast. The intent is sent
     * only for a non-empty key set.
     */
    public static void notifyDevicesChanged(final Set<String> deviceKeys) {
        synchronized (countCache) {
            countCache.clear();
        }

        if (deviceKeys != null && !deviceKeys.isEmpty()) {
            final Intent intent = new Intent();
            intent.setAction("sync.action.cache.changed");
            intent.putExtra("sync.extra.cache.changed.devices", deviceKeys.toArray());
            SyncApplication.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Unlike the file and device notifications, this one leaves the count cache untouched.
     */
    public static void notifyFsioListsChanged(final Set<String> listKeys) {
        if (listKeys != null && !listKeys.isEmpty()) {
            final Intent intent = new Intent();
            intent.setAction("sync.action.cache.changed");
            intent.putExtra("sync.extra.cache.changed.fsiolists",
                    (String[]) listKeys.toArray(new String[listKeys.size()]));
            SyncApplication.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * The keys only gate the broadcast. The extra carries an empty string rather than the keys, so
     * receivers learn only that some collaboration changed.
     */
    public static void notifyCollaborationsChanged(final Set<String> keys) {
        if (keys != null && !keys.isEmpty()) {
            final Intent intent = new Intent();
            intent.setAction("sync.action.cache.changed");
            intent.putExtra("sync.extra.cache.changed.fsiocollaborations", "");
            SyncApplication.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Finds an indexed file by id.
     * Media object id is the unique identifier of the object within the database.
     * Media preview thumbnails are included.
     */
    public static ContentMedia findById(final String fileId, final SQLiteDatabase database) {
        ContentMedia media = null;

        // LIMIT 1 together with the getCount() == 1 check means an unknown id returns null. A row
        // whose share codes cannot be decoded also returns null after logging.
        final Cursor cursor = database.query("files",
                fileColumns, "id" + " = ?",
                new String[] {fileId},
                null, null, "creationDate", "1");

        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                media = readMedia(cursor, database);
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return media;
    }

    /**
     * Finds an indexed file by its key (parent path and name).
     * Media preview thumbnails are included.
     */
    public static ContentMedia findByParentAndName(final String parentPath,
            final SQLiteDatabase database) {
        ContentMedia media = null;

        // The key splits at its last slash: "/a/b/c.jpg" gives name "c.jpg" and parent "/a/b", and
        // "/x" gives name "x" and parent "". A key without any slash fails the assertion.
        final int index = parentPath.lastIndexOf('/');
        Assert.assertTrue("invalid key: " + parentPath, index >= 0);

        final String imageName = parentPath.substring(index + 1);
        final String parentFolder = parentPath.substring(0, index);

        final Cursor cursor = database.query("files",
                fileColumns, "name" + " = ? AND "
                        + "parent" + " = ?",
                new String[] {imageName, parentFolder},
                null, null, "creationDate", "1");

        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                media = readMedia(cursor, database);
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return media;
    }

    /**
     * Finds nested children whose parent path starts with the given path.
     */
    public static Set<ContentMedia> findChildren(final String parentPath,
            final SQLiteDatabase database) {
        // Matches any row whose parent text begins with parentPath, so rows at every depth below
        // it are returned. Because this is LIKE, '%' or '_' inside parentPath also act as
        // wildcards. One undecodable row ends the loop, and the rows read before it are still
        // returned.
        final Cursor cursor = database.query("files",
                fileColumns, "parent" + " LIKE ?",
                new String[] { parentPath + "%", },
                null, null, "creationDate", null);
        final Set<ContentMedia> results = new HashSet<ContentMedia>();
        try {
            while (cursor.moveToNext()) {
                results.add(readMedia(cursor, database));
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    /**
     * Counts first, then fetches one page of row ids in the same transaction. With pageSize -1 it
     * only returns a zero-filled array of length count, which sizes the result without reading
     * ids. Any other pageSize is used as a LIMIT from the first row, so slots 0 to pageSize-1 are
     * filled.
     */
    public static long[] getRowIdsPage(final SQLiteDatabase database, final FileQuery filter,
            final int windowStart, final int pageSize) {
        database.beginTransaction();

        try {
            final int count = countRows(database, filter);

            return pageSize == -1 ? new long[count] :
                    queryRowIdsWindow(new StringBuilder(filter.toSql()), database, windowStart,
                            count, pageSize);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Passes limit 0, which makes queryRowIdsWindow choose a window around windowStart, or read
     * everything when the result is small enough.
     */
    public static long[] getRowIds(final SQLiteDatabase database, final FileQuery filter,
            int windowStart) {
        database.beginTransaction();

        try {
            final int count = countRows(database, filter);

            return queryRowIdsWindow(new StringBuilder(filter.toSql()), database, windowStart, count,
                    0);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns an array of length count in which only the read window is filled; all other slots
     * stay 0. The query must select row ids as its first column. Marking the transaction
     * successful happens here, so callers must already have begun one and will end it.
     */
    private static long[] queryRowIdsWindow(final StringBuilder query,
            final SQLiteDatabase database, final int windowStart, final int count,
            final int limit) {

        Cursor cursor = null;
        int rows = 0;
        long[] rowIds = null;

        try {
            // With the starting rate of 2 rows/ms the window is 1000 rows. After a measured rate
            // of 10 rows/ms it becomes 5000 rows. It is never smaller than 1000.
            int targetWindowSize = Math.round(queryRowsPerMs * 500);
            targetWindowSize = Math.max(targetWindowSize, 1000);

            // Centers the window on windowStart and clamps it to the table. With count 10000 and
            // window 1000, windowStart 5000 gives offset 4500, which fills slots 4500 to 5499.
            // windowStart 9800 would give 9300, but that overruns the end, so the offset moves
            // back to 9000.
            int offset = Math.max(windowStart - (targetWindowSize / 2), 0);
            if (offset + targetWindowSize > count) {
                offset = Math.max(count - targetWindowSize, 0);
            }
            // True when the estimated read time for all rows is at most about a second. At 2
            // rows/ms that means up to 2000 rows, which are then read without LIMIT or OFFSET.
            boolean readWholeTable = (queryRowsPerMs * 1000 >= count);

            if (limit > 0) {
                // A plain LIMIT reads from row 0 too, so its rows go to the first slots.
                query.append(" LIMIT ").append(limit);
                // Sets offset back to 0 even though the window math above ran.
                offset = 0;
            } else if (targetWindowSize >= count || readWholeTable) {
                offset = 0;
            } else {
                query.append(" LIMIT ").append(targetWindowSize)
                        .append(" OFFSET ").append(offset);
            }

            final long dbQueryStartTime = System.currentTimeMillis();

            cursor = database.rawQuery(query.toString(), null);

            rowIds = new long[count];
            // The length check stops writing once count slots are filled, even if the cursor
            // returns more rows than the earlier count.
            while (cursor.moveToNext() && offset + rows < rowIds.length) {
                rowIds[offset + rows++] = cursor.getLong(0);
            }

            database.setTransactionSuccessful();

            final long dbQueryDuration = System.currentTimeMillis() - dbQueryStartTime;
            // Only large reads update the rate, since small ones time poorly. The +1 avoids
            // dividing by zero when the read takes under a millisecond; for example, 3000 rows in
            // 99 ms gives 30 rows/ms.
            if (rows >= 1000) {
                queryRowsPerMs = (float) rows / (dbQueryDuration + 1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rowIds;
    }

    public static ContentMedia findByRowId(final long rowId, final SQLiteDatabase database) {
        ContentMedia media = null;

        // The row id is bound as text; SQLite still matches it against rowid. A missing row or
        // undecodable share codes yields null.
        final Cursor cursor = database.query("files",
                fileColumns, "rowid = ?",
                new String[] { String.valueOf(rowId) },
                null, null, "creationDate", "1");
        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                media = readMedia(cursor, database);
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return media;
    }

    /**
     * Row ids are joined straight into the IN list. The result is a HashSet, so database order is
     * lost. One undecodable row ends the loop with the rows read so far.
     */
    public static Set<ContentMedia> findByRowIds(final Set<Long> rowIds,
            final SQLiteDatabase database) {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(TextUtils.join(",", fileColumns))
                .append(" FROM ").append("files")
                .append(" WHERE ");
        query.append("rowid").append(" IN (").append(TextUtils.join(",", rowIds))
                .append(")");
        final Cursor cursor = database.rawQuery(query.toString(), null);
        final Set<ContentMedia> results = new HashSet<ContentMedia>();
        try {
            while (cursor.moveToNext()) {
                results.add(readMedia(cursor, database));
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    /**
     * Joins files to list_item_mapping where the file id equals the mapping's itemId. Each
     * matching mapping gives one media object, and the appended listItemId becomes the 34th column
     * that readMedia stores through setLastRemoteSync.
     */
    public static Set<ContentMedia> findByListItemIds(final Set<Long> ids,
            final SQLiteDatabase database) {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(TextUtils.join(",", fileColumns))
                .append(",").append("list_item_mapping").append(".")
                .append("listItemId").append(" FROM ")
                .append("files").append(",")
                .append("list_item_mapping").append(" WHERE ");
        query.append("list_item_mapping").append(".")
                .append("listItemId").append(" IN (").append(TextUtils.join(",", ids))
                .append(")");
        query.append(" AND ")
                .append("id").append(" = ")
                .append("itemId");
        final Cursor cursor = database.rawQuery(query.toString(), null);

        final Set<ContentMedia> results = new HashSet<ContentMedia>();
        try {
            while (cursor.moveToNext()) {
                results.add(readMedia(cursor, database));
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * The id is written into the SQL as a number. A null id becomes the text "null", which matches
     * no row, so the method returns null.
     */
    public static ContentMedia findByListItemId(final Long id, final SQLiteDatabase database) {
        ContentMedia media = null;

        final StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(TextUtils.join(",", fileColumns))
                .append(",").append("list_item_mapping").append(".")
                .append("listItemId").append(" FROM ")
                .append("files").append(",")
                .append("list_item_mapping").append(" WHERE ");
        query.append("list_item_mapping").append(".")
                .append("listItemId").append(" = ").append(id);
        query.append(" AND ")
                .append("id").append(" = ")
                .append("itemId").append(" LIMIT 1");
        final Cursor cursor = database.rawQuery(query.toString(), null);

        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                media = readMedia(cursor, database);
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            cursor.close();
        }

        return media;
    }

    public static Set<String> getMissingMetadata(final SQLiteDatabase database,
            final long tooOldDate) {
        final Set<String> missingMetadata = new HashSet<String>();

        // Selects files with metadataState 0 whose next attempt time has passed or was never set,
        // at most 100 per call. Callers therefore drain a large backlog over several calls.
        final Cursor c = database.rawQuery("SELECT " + "parent" + ", " + "name" + " "
                + "FROM " + "files" + " "
                + "WHERE metadataState = " + 0 + " "
                + "AND (" + "nextMetadataUpdateTime" + " < " + tooOldDate
                + " OR " + "nextMetadataUpdateTime" + " IS NULL) "
                + "LIMIT 100", null);

        try {
            while (c.moveToNext()) {
                // Keys use the same parent + "/" + name form that setMetadataState and the
                // deletion flag methods match against.
                final String key = c.getString(c.getColumnIndex("parent")) + "/"
                        + c.getString(c.getColumnIndex("name"));

                Logger.logDebug(TAG, "Missing metadata for " + key);

                Assert.assertTrue(ContentMedia.isValidPath(key));

                missingMetadata.add(key);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        Logger.logDebug(TAG, "getMissingMetadata. found: " + missingMetadata.size());

        return missingMetadata;
    }

    /**
     * A deleted row may be a backup point, so the backup point id cache is dropped and rebuilt on
     * its next use.
     */
    public static void deleteFileAndInvalidate(final String contentPath,
            final SQLiteDatabase database) {
        deleteFile(contentPath, database);
        synchronized (buPointCache) {
            buPointCache.clear();
        }
    }

    public static void deleteFile(final String contentPath, final SQLiteDatabase database) {
        Logger.logDebug(TAG, "deleteFile " + contentPath);

        database.beginTransaction();
        try {
            final int index = contentPath.lastIndexOf('/');
            Assert.assertTrue(index >= 0);
            final String name = contentPath.substring(index + 1);
            final String parent = contentPath.substring(0, index);

            // Deletes by name and parent, not by id, so the path's last segment must match the
            // stored name column exactly.
            database.delete("files",
                    "name" + " = ? AND "
                            + "parent" + " = ?",
                    new String[] { name, parent });

            // Removes the file's memberships in every list, matched by the normalized path as
            // itemId. This happens in the same transaction as the row delete, so both succeed or
            // neither does.
            final String itemId = ContentMedia.normalizePath(contentPath);
            deleteFileListLinks(itemId, null, database);

            synchronized (countCache) {
                countCache.clear();
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * With a null listKey, links to every list are removed. Otherwise only links to that list are
     * removed, which insertListItemMappings relies on when rewriting a single list.
     */
    private static void deleteFileListLinks(final String itemId,
            final String listKey, final SQLiteDatabase database) {
        String whereClause = "itemId = ?";
        String[] whereArgs = new String[] {itemId};
        int rowsDeleted;

        if (listKey != null) {
            whereArgs = new String[] {itemId, listKey};
            whereClause += " AND listKey = ?";
        }

        rowsDeleted = database.delete("list_item_mapping",
                whereClause, whereArgs);
        Logger.logDebug(TAG, "deleteFileFsioListItemLinks. Deleted: " + rowsDeleted);
    }

    /**
     * Bulk insert journal entries to cache. Adds all db operations in one transaction.
     */
    public static void insertEntries(final Collection<JournalEntry> journalEntries,
            final SQLiteDatabase db, final Set<Long> updatedIds,
            final Set<String> changedDeviceKeys, final Set<String> changedListKeys,
            final Set<String> updatedCollaborationIds) {
        // Participant ids are collected here but not returned to the caller.
        final Set<String> updatedParticipantsIds = new HashSet<String>();

        long start = System.currentTimeMillis();
        int totalFiles;
        try {
            db.beginTransaction();

            boolean isBackupAffected = false;
            totalFiles = 0;

            // An entry carries either a file or, checked in order, a device, list, collaboration
            // or participant. Only the first non-null one is stored. The non-file helpers catch
            // their own errors, so a bad device or list is logged and the batch goes on.
            for (JournalEntry journalEntry : journalEntries) {
                final ContentMedia media = journalEntry.getRelatedMedia();

                if (media == null) {
                    final DeviceFolder device = journalEntry.getRelatedDevice();
                    final ContentList list = journalEntry.getRelatedList();
                    final CollaborationInfo collaboration = journalEntry.getRelatedCollab();
                    final Participant participant = journalEntry.getRelatedParticipant();
                    if (device != null) {
                        insertDevice(device, db, changedDeviceKeys);
                    } else if (list != null) {
                        insertFsioList(list, db, changedListKeys);
                    } else if (collaboration != null) {
                        insertCollaboration(collaboration, db, updatedCollaborationIds);
                    }
                    else if (participant != null) {
                        insertParticipant(participant, db, updatedParticipantsIds);
                    } else {
                        Logger.logError(TAG, "Tried to insert entry with no file, device or list");
                    }
                    continue;
                }
                // Counts child links only for the verbose log line below.
                totalFiles += (media.children != null ? media.children.size() : 0);
                if (media.getBackupPoint() != null && !isBackupAffected) {
                    isBackupAffected = true;
                }
                // An SQLException from a file upsert reaches the catch below. It is logged and
                // rethrown, and because the transaction was never marked successful,
                // endTransaction rolls back every entry of the batch.
                upsertFile(media, db, updatedIds);
            }

            db.setTransactionSuccessful();

            // Clear BU point cache
            if (isBackupAffected) {
                synchronized (buPointCache) {
                    buPointCache.clear();
                }
            }

        } catch (SQLException e) {
            Logger.logError(TAG, "inserfFile: " + e);
            throw e;
        } finally {
            db.endTransaction();
        }

        Logger.logDebug(TAG, "All metadata from batch processed.");

        Logger.logVerbose(TAG, "File links to lists updated, link count: " + totalFiles);

        Logger.logDebug(TAG, "insert entries took (ms) " + (System.currentTimeMillis() - start));

    }

    /**
     * Bulk insert metadata collection. Adds all db operations in one transaction.
     */
    public static void insertMetadata(final Collection<ContentMedia> metadata,
            final SQLiteDatabase db) {
        final Set<Long> updatedIds = new HashSet<Long>();

        long start = System.currentTimeMillis();
        try {

            boolean isBackupAffected = false;

            db.beginTransaction();

            for (ContentMedia media : metadata) {
                if (media.getBackupPoint() != null && !isBackupAffected) {
                    isBackupAffected = true;
                }
                upsertFile(media, db, updatedIds);
            }

            db.setTransactionSuccessful();

            // Clear BU point cache
            if (isBackupAffected) {
                synchronized (buPointCache) {
                    buPointCache.clear();
                }
            }

        } catch (SQLException e) {
            Logger.logError(TAG, "insert metadata failure: " + e);
            throw e;
        } finally {
            db.endTransaction();
        }

        Logger.logDebug(TAG, "All metadata from batch processed.");

        notifyRowsChanged(updatedIds);

        Logger.logDebug(TAG, "insert metadatadata took (ms) " + (System.currentTimeMillis() - start));

    }

    /**
     * Builds the full column set for one file and hands it to insertOrUpdateRow. The row id it
     * gets back goes into updatedIds. Folders get type 0 and take both dates from lastModified;
     * other content gets type 1; backup points are raised to type 2 below.
     */
    private static void upsertFile(final ContentMedia media, final SQLiteDatabase database,
            final Set<Long> updatedIds) {
        final ContentValues values = new ContentValues();
        values.put("id", media.hashKey);
        values.put("dataFolder", FileUtils.extractDevicesSegment(media.path));

        values.put("uploadDate", media.getLastModified().getTime());
        if (media.type.equals(ContentType.FOLDER)) {
            values.put("type", 0);
            values.put("creationDate", media.getLastModified().getTime());
            values.put("modifiedDate", media.getLastModified().getTime());
        } else {
            values.put("type", 1);
            values.put("creationDate", media.createdDate.getTime());
            values.put("modifiedDate", media.modifiedDate.getTime());
        }
        values.put("description", media.getEtag());
        values.put("extension", media.getOwner());
        values.put("contentSize", media.getSize());
        values.put("streamURl", media.getChecksum());
        values.put("versionID", media.getVersionId());

        final int state = media.pendingOps;

        values.put("metadataState", state);

        // State 0 schedules a retry with exponential backoff. A new file gets retry 0 and waits 1
        // s. An existing row whose revision is 2 gets retry 3, so the next attempt is 8000 ms from
        // now. The cap of 10 limits the wait to 1024 s. Any other state clears both retry columns.
        if (state == 0) {
            final ContentMedia original = findById(media.hashKey, database);
            int retryCount = 0;

            if (original != null) {
                retryCount = Math.min(10, (original.revision + 1));
            }
            // Exponential backoff for the next metadata update attempt.
            final long nextAttemptTime = System.currentTimeMillis()
                    + (long) Math.pow(2, retryCount) * 1000L;

            values.put("metadataUpdateAttemptCount", retryCount);
            values.put("nextMetadataUpdateTime", nextAttemptTime);
        } else {
            values.put("metadataUpdateAttemptCount", 0);
            values.put("nextMetadataUpdateTime", 0);
        }
        // Stores the tags as a JSON array string. readShareCodes decodes it back into share codes.
        if (media.tags != null) {
            final JSONArray shareCodes = new JSONArray();
            for (String shareCode : media.tags) {
                shareCodes.put(shareCode);
            }
            values.put("shareCodes", shareCodes.toString());
        }
        if (media.subtitle != null) {
            values.put("format", media.subtitle.toLowerCase(Locale.US));
        }
        final String name = FileUtils.getFileName(media.path);
        values.put("name", name);
        final String parentFolderPath = FileUtils.getParentPath(media.path);
        // Direct children of a collaboration root are stored under "<root>/files" rather than the
        // root itself.
        final String parent = FileUtils.isCollabRoot(parentFolderPath) ?
                parentFolderPath + "/files" : parentFolderPath;
        values.put("parent", parent);
        values.put("contentType", media.type.getValue());

        final ContentMedia2 ref = media.getFileInfo();
        if (media.getFileInfo() != null) {
            values.put("year", ref.getId());
            values.put("album", ref.getName());
            values.put("artist", ref.getPath());
            values.put("author", ref.getDescription());
            values.put("pageCount", ref.getSize());
            values.put("duration", ref.getDuration());
            values.put("dimension", ref.getPreviewUrl());
            values.put("title", ref.getExtension());
            // The drm column is written only when availability is known. Otherwise an existing
            // value is kept on update.
            if (ref.isAvailable() != null) {
                values.put("drm",
                        ref.isAvailable() ? 1 : 0);
            }
        }
        String userMetadata = media.getUserMetadata();
        if (userMetadata != null) {
            values.put("userMetadata", userMetadata);

            // Type 2 is what readBackupFiles selects, which in turn feeds the backup point id
            // cache.
            if (media.isBackupPoint()) {
                // Backup folders are stored with their own type.
                values.put("type", 2);
            }
        }

        values.put("av_status", media.getFlags());
        values.put("hidden_on_device", (media.isHidden() ? 1 : 0));

        final ThumbnailSpec preview = media.getPreview();
        if (preview != null) {
            values.put("smallPreview", preview.toKey());
        }
        final ThumbnailSpec thumbnail = media.getThumbnail();
        if (thumbnail != null) {
            values.put("largePreview", thumbnail.toKey());
        }

        // Icon for video
        final ThumbnailSpec icon = media.getIcon();
        if (icon != null) {
            values.put("videoPreview", icon.toKey());
        }

        // Collaboration info

        if (FileUtils.isCollabSubpath(media.path)) {
            values.put("contextType", 1);
            final String collaborationId = FileUtils.getCollabRoot(media.path);

            final ContentMedia collaborationMedia = findCollaborationById(database,
                    collaborationId);

            // When the collaboration row is missing, the file is not written at all and no row id
            // is reported for it.
            if (collaborationMedia == null) {
                Logger.logError(TAG, "Collaboration not found from database!");
                return;
            }
            values.put("contextId", collaborationId);


        } else {
            values.put("contextType", 0);
        }

        // A null row id means the row was updated but could not be read back. It is logged and
        // left out of updatedIds.
        final Long rowId = insertOrUpdateRow("files",
                media,
                values, database);

        if (rowId != null) {
            updatedIds.add(rowId);
        } else {
            Logger.logDebug(TAG, "Metadata insertion failed for id: "
                    + media.hashKey + ", key: " + media.path);
        }
    }

    /**
     * Link a file in DB to a FsioList.
     */
    private static void linkFileToList(final String mediaId, final String listKey,
            final List children, final SQLiteDatabase db) {
        // The row must already exist, because the stored media is loaded and the given children
        // attached before its list links are rewritten. A null listKey rewrites links for all
        // lists.
        final ContentMedia thumbnail = findById(mediaId, db);
        thumbnail.children = children;
        insertListItemMappings(thumbnail, listKey, db);
    }

    /**
     * Replaces the media's memberships: old links for listKey, or for all lists when listKey is
     * null, are deleted, then one row per matching reference is inserted. The references are the
     * media's observed refs plus its children.
     */
    private static void insertListItemMappings(final ContentMedia media, final String listKey,
            final SQLiteDatabase database) {
        deleteFileListLinks(media.hashKey, listKey, database);

        final List<ContentRef> listRefs = media.getObservedRefs();

        if (media.children != null) {
            listRefs.addAll(media.getChildren());
        }

        if (listRefs != null && !listRefs.isEmpty()) {
            final String sqlString = "insert into list_item_mapping (listKey,rank,itemId,listItemId) values (?, ?, ?, ?);";
            final SQLiteStatement statement = database.compileStatement(sqlString);

            for (ContentRef listRef : listRefs) {
                // When a single list is being rewritten, references to other lists are skipped, so
                // their existing links stay in place.
                if (listKey != null && !listRef.getKey().equals(listKey)) {
                    continue;
                }
                statement.bindString(1, listRef.getKey());
                statement.bindLong(2, listRef.getSize());
                statement.bindString(3, media.hashKey);
                // Folder references use the media's getLastSyncTime value as the list item id.
                // Other references use the numeric last path segment: a path ending "/items/42"
                // gives 42, and a non-numeric segment throws NumberFormatException.
                if (listRef.isFolder()) {
                    statement.bindLong(4, media.getLastSyncTime());
                } else {
                    statement.bindLong(4, Long.parseLong(FileUtils.getFileName(listRef.getPath())));
                }

                final long rowId = statement.executeInsert();

                // Clearing the bindings lets the compiled statement be reused for the next
                // reference.
                statement.clearBindings();

                // A failed insert throws, so a caller that lets the exception escape leaves its
                // transaction unmarked and rolled back.
                if (rowId == -1) {
                    Logger.logError(TAG, "Unable to create Fsio list item");
                    throw new SQLException();
                }
            }
        }
    }

    /**
     * Updates files in chunks of at most 100 parent/name keys, each chunk in its own transaction.
     * The caller's set is consumed: it is empty when the method returns. A failed chunk is logged,
     * its rows keep their old state, and later chunks still run.
     */
    public static void setMetadataState(Set<String> fileNames, int state, SQLiteDatabase database) {
        while (!fileNames.isEmpty()) {
            final Set<String> sublist = new HashSet<String>();
            for (String fileName : fileNames) {
                sublist.add(fileName);
                if (sublist.size() == 100) {
                    break;
                }
            }

            // Removing the chunk from the set lets the while loop end once every key has been
            // handled.
            fileNames.removeAll(sublist);

            database.beginTransaction();

            try {
                // With 3 keys the clause reads "parent || '/' || name IN (?,?,?)", so each key
                // must be the full "parent/name" text.
                String where = "parent" + " || '/' || " + "name"
                        + " IN (";

                boolean first = true;
                for (int index = 0; index < sublist.size(); index++) {

                    if (first) {
                        where += "?";
                        first = false;
                    } else {
                        where += ",?";
                    }
                }
                where += ")";

                final ContentValues values = new ContentValues();
                // Setting a state also resets the retry count and next attempt time, so
                // getMissingMetadata can pick the file up again at once.
                values.put("metadataState", state);
                values.put("metadataUpdateAttemptCount", 0);
                values.put("nextMetadataUpdateTime", 0L);

                database.update("files", values,
                        where, sublist.toArray(new String[sublist.size()]));

                database.setTransactionSuccessful();
            } catch (Throwable t) {
                Logger.logError(TAG, "set metadata failure: " + t);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Inserts or replaces one device row and reports success. Any failure, including a failed
     * assertion on a null key or name, is logged and returns false instead of aborting the
     * caller's batch.
     */
    private static boolean insertDevice(final DeviceFolder device,
            final SQLiteDatabase database, final Set<String> deviceKeys) {

        boolean success = false;
        try {
            Assert.assertNotNull(device.getKey());
            Assert.assertNotNull(device.getName());

            final ContentValues values = new ContentValues();
            values.put("deviceId", device.getFolderId());
            values.put("deviceKey", device.getKey());
            values.put("deviceName", device.getName());
            values.put("deviceDatafolder", device.getDataFolder());
            values.put("deviceCategory", device.getCategory());
            values.put("deviceModel", device.getModel());
            values.put("devicePlatform", device.getPlatformName());
            // Every insert writes deviceHidden as 0, and replacing the row resets the hidden flag.
            values.put("deviceHidden", 0);
            values.put("deviceType", device.getTypeName());

            final long rowId = database.insertWithOnConflict(
                    "device_mapping",
                    null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (rowId == -1) {
                Logger.logError(TAG, "Failed to insert device " + device.getName()
                        + " : " + device.getFolderId());
            } else {
                Logger.logDebug(TAG, "Inserted device " + device.getName()
                        + " : " + device.getFolderId());

                success = true;

                // Keep the stored name of this device up to date.
                if (ClientPreferences.getDeviceId().equals(device.getFolderId())) {
                    ClientPreferences.setDeviceName(device.getName());
                }

                deviceKeys.add(device.getKey());
                // Updating the in-memory map here keeps getDeviceByDataFolder from having to
                // reload from the database for a device just inserted.
                synchronized (devicesByDataFolder) {
                    devicesByDataFolder.put(device.getDataFolder(), device);
                }
            }
        } catch (Throwable t) {
            Logger.logError(TAG, "insert device failure: "
                    + Logger.stackTraceOf(t));
        }

        return success;
    }

    public static void deleteDevice(final String deviceKey, final SQLiteDatabase database) {
        Logger.logDebug(TAG, "deleteFile " + deviceKey);
        database.beginTransaction();
        try {
            int deletedCount = database.delete("device_mapping",
                    "deviceKey" + " = ?",
                    new String[] { deviceKey });

            if (deletedCount > 0) {
                Logger.logDebug(TAG, "Device deleted: " + deviceKey);

                // Reloading the whole map is how the deleted device leaves the in-memory cache;
                // nothing is reloaded when no row matched.
                loadDevices(database);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads every device row and builds one DeviceFolder per row, reading each column by name.
     */
    private static List<DeviceFolder> readDevices(final SQLiteDatabase db) {
        final List<DeviceFolder> folders =
                new ArrayList<DeviceFolder>();
        Cursor cursor = null;
        final long start = System.currentTimeMillis();
        try {
            cursor = db.query("device_mapping", null,
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                DeviceFolder folder = new DeviceFolder(
                        cursor.getString(cursor.getColumnIndex("deviceKey")),
                        cursor.getString(cursor.getColumnIndex("deviceName")),
                        cursor.getString(cursor.getColumnIndex("deviceType")),
                        cursor.getString(cursor.getColumnIndex("deviceDatafolder")),
                        cursor.getString(cursor.getColumnIndex("deviceLastseen"))
                );
                folder.setCategory(
                        cursor.getString(cursor.getColumnIndex("deviceCategory"))
                );
                folder.setModel(
                        cursor.getString(cursor.getColumnIndex("deviceModel"))
                );
                folder.setPlatformName(
                        cursor.getString(cursor.getColumnIndex("devicePlatform"))
                );
                folders.add(folder);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (Logger.isLoggingEnabled()) {
            Logger.logDebug(TAG, "get devices took (ms) "
                    + (System.currentTimeMillis() - start));
        }

        return folders;
    }

    /**
     * Reads all backup point rows (type 2) newest first. Unlike most readers, one undecodable row
     * is skipped and reading goes on.
     */
    private static List<ContentMedia> readBackupFiles(final SQLiteDatabase database) {
        final List<ContentMedia> medias = new ArrayList<ContentMedia>();

        final StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(TextUtils.join(",", fileColumns))
                .append(" FROM ").append("files")
                .append(" WHERE ").append("type").append(" = ")
                .append(2)
                .append(" ORDER BY ").append("creationDate")
                .append(" DESC");

        final Cursor cursor = database.rawQuery(query.toString(), null);
        try {
            while (cursor.moveToNext()) {
                try {
                    medias.add(readMedia(cursor, database));
                } catch (JSONException e) {
                    Logger.logError(TAG, "get bu decoding failure: " + e);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return medias;
    }

    public static DeviceFolder queryDeviceById(final String deviceId,
            final SQLiteDatabase db) {
        return queryDevice(deviceId, null, db);
    }

    public static DeviceFolder queryDeviceByDataFolder(final String dataFolder,
            final SQLiteDatabase db) {
        return queryDevice(null, dataFolder, db);
    }

    /**
     * A device id takes precedence over a data folder. When both are null the assertion fails and
     * throws. Only the first matching row is read; none gives null.
     */
    private static DeviceFolder queryDevice(final String deviceId, final String dataFolder,
            final SQLiteDatabase db) {
        Cursor cursor = null;
        if (deviceId != null) {
            cursor = db.query("device_mapping", null,
                    "deviceId" + " = ?",
                    new String[]{deviceId}, null, null, null);
        } else if (dataFolder != null) {
            cursor = db.query("device_mapping", null,
                    "deviceDatafolder" + " = ?",
                    new String[]{dataFolder}, null, null, null);
        } else {
            Assert.fail("No search parameter.");
        }
        DeviceFolder rv = null;

        try {
            if (cursor.moveToFirst()) {
                DeviceFolder folder = new DeviceFolder(
                        cursor.getString(cursor.getColumnIndex("deviceKey")),
                        cursor.getString(cursor.getColumnIndex("deviceName")),
                        cursor.getString(cursor.getColumnIndex("deviceType")),
                        cursor.getString(cursor.getColumnIndex("deviceDatafolder")),
                        cursor.getString(cursor.getColumnIndex("deviceLastseen"))
                );
                folder.setCategory(
                        cursor.getString(cursor.getColumnIndex("deviceCategory"))
                );
                folder.setModel(
                        cursor.getString(cursor.getColumnIndex("deviceModel"))
                );
                folder.setPlatformName(
                        cursor.getString(cursor.getColumnIndex("devicePlatform"))
                );
                rv = folder;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rv;
    }

    /**
     * Inserts or replaces one list row. With CONFLICT_REPLACE a conflicting row is deleted and a
     * new one inserted with only these three columns, so its markedDeleted flag and row id are not
     * carried over.
     */
    private static boolean insertFsioList(
            final ContentList list, final SQLiteDatabase database, final Set<String> listKeys) {
        boolean success = false;

        try {
            Assert.assertNotNull(list.getKey());

            final ContentValues values = new ContentValues();
            values.put("listKey", list.getKey());
            values.put("listName", list.getName());
            values.put("createdDate", list.getCreatedDate().getTime());

            final long rowId = database.insertWithOnConflict(
                    "list_mapping",
                    null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (rowId == -1) {
                Logger.logError(TAG, "Failed to insert fsio lis " + list.getName()
                        + " : " + list.getKey());
            } else {
                Logger.logDebug(TAG, "Inserted fsio list " + list.getName()
                        + " : " + list.getKey());
                success = true;
                listKeys.add(list.getKey());
            }
        } catch (Throwable t) {
            Logger.logError(TAG, "insert fsio list failure: " + t);
        }

        return success;
    }

    /**
     * Inserts or replaces one collaboration row. The replacing row holds only these columns, so
     * values such as the journal revisions and search timestamp set by the methods further down
     * are not kept.
     */
    private static boolean insertCollaboration(
            final CollaborationInfo collaboration, final SQLiteDatabase database, final Set<String> ids) {
        boolean success = false;

        try {
            Assert.assertNotNull(collaboration.getId());

            final ContentValues values = new ContentValues();
            values.put("id", collaboration.getId());
            values.put("collaborationName", collaboration.getName());
            values.put("quota", collaboration.getQuota());
            values.put("createdDate",
                    collaboration.getServerCreatedDate().getTime());
            values.put("modifiedDate",
                    collaboration.getServerModifiedDate().getTime());

            final long rowId = database.insertWithOnConflict(
                    "collaboration",
                    null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (rowId == -1) {
                Logger.logError(TAG, "Failed to insert fsio collaboration "
                        + collaboration.getName() + " : "
                        + collaboration.getId());
            } else {
                Logger.logDebug(TAG, "Inserted fsio collaboration "
                        + collaboration.getName() + " : "
                        + collaboration.getId());
                success = true;
                ids.add(collaboration.getId());
            }
        } catch (Throwable t) {
            Logger.logError(TAG, "insert collaboration failure: " + t);
        }

        return success;
    }

    /**
     * Removes only the collaboration row. Its files and participants are removed by
     * deleteCollaborationFiles and deleteParticipants.
     */
    public static void deleteCollaboration(final String id,
            final SQLiteDatabase database) {
        Logger.logDebug(TAG, "delete Fsio collaboration " + id);
        database.beginTransaction();
        try {
            int affectedRowCount = database.delete("collaboration",
                    "id" + " = ?",
                    new String[]{id});

            if (affectedRowCount > 0) {
                Logger.logDebug(TAG, "Collaboration deleted: " + id);

            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Matches the contextId and contextType columns that upsertFile writes for files under a
     * collaboration, then drops the cached counts.
     */
    public static void deleteCollaborationFiles(final String collaborationId,
            final SQLiteDatabase database) {
        Logger.logDebug(TAG, "deleteFsioCollaborationFiles " + collaborationId);
        database.beginTransaction();

        try {
            database.delete("files",
                    "contextId" + " = ? AND "
                            + "contextType" + " = ?",
                    new String[] {collaborationId, Integer.toString(1)});

            synchronized (countCache) {
                countCache.clear();
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static void updateCollaborationName(final SQLiteDatabase database, final String id,
            final String name) {
        database.beginTransaction();
        try {
            final ContentValues values = new ContentValues();
            values.put("collaborationName", name);

            database.update("collaboration",
                    values, "id" + " = ?",
                    new String[] {id});

            database.setTransactionSuccessful();
        } catch (Throwable t) {
            Logger.logError(TAG, "update collaboration failure: " + t);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the ACL of the first participant whose role is not "owner", or null if there is
     * none. IS NOT also matches rows whose role is NULL.
     */
    public static String getParticipantAcl(SQLiteDatabase database, String collaborationId) {
        Cursor cursor = null;
        String acl = null;

        try {
            cursor = database.query("participants",
                    new String[] {"acl"},
                    "collaborationId" + " = ? AND "
                            + "role" + " IS NOT ?",
                    new String[] {collaborationId, "owner"},
                    null, null, null, "1");

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                acl = cursor.getString(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return acl;
    }

    /**
     * True when at least one participant row links this user id to the collaboration with role
     * "owner".
     */
    public static boolean isCollaborationOwner(SQLiteDatabase database,
            String collaborationId, String participantUuid) {
        Cursor cursor = null;
        boolean isCollaborationOwner;

        try {
            cursor = database.query("participants",
                    new String[] {"id"},
                    "collaborationId" + " = ? AND "
                            + "role" + " = ? AND "
                            + "uUuid" + " = ?",
                    new String[] {collaborationId, "owner",
                            participantUuid},
                    null, null, null);

            isCollaborationOwner = cursor.getCount() > 0;
        } finally {
            if (cursor != null) cursor.close();
        }

        return isCollaborationOwner;
    }

    /**
     * Inserts or replaces one participant row. Errors are logged and returned as false, so the
     * caller's batch continues.
     */
    private static boolean insertParticipant(
            final Participant participant, final SQLiteDatabase database,
            final Set<String> ids) {
        boolean success = false;

        try {
            Assert.assertNotNull(participant.getId());

            final ContentValues values = new ContentValues();
            values.put("id", participant.getId());
            values.put("collaborationId",
                    participant.getCollaborationId());
            values.put("participantId",
                    participant.getParticipantId());
            values.put("uUuid",
                    participant.getUuid());
            values.put("acl",
                    participant.getAcl());
            values.put("role",
                    participant.getRole());
            values.put("createdDate",
                    participant.getCreatedDate().getTime());
            values.put("modifiedDate",
                    participant.getModifiedDate().getTime());

            final long rowId = database.insertWithOnConflict(
                    "participants",
                    null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (rowId == -1) {
                Logger.logError(TAG, "Failed to insert fsio collaboration participant"
                        + participant.getId()
                        + " : " + participant.getParticipantId());
            } else {
                Logger.logDebug(TAG, "Inserted fsio collaboration participant "
                        + participant.getId() + " : "
                        + participant.getParticipantId());
                success = true;
                ids.add(participant.getId());
            }
        } catch (Throwable t) {
            Logger.logError(TAG, "insert collaboration failure: " + t);
        }

        return success;
    }

    /**
     * Removes one participant, matched by collaboration id and participant id rather than by row
     * id.
     */
    public static void deleteParticipant(String collaborationId, String participantId,
            SQLiteDatabase database) {
        Logger.logDebug(TAG,
                "delete Fsio collaboration participant, collaboration ID: "
                        + collaborationId + ", participant ID: " + participantId);
        database.beginTransaction();
        try {
            int affectedRowsCount = database.delete("participants",
                    "collaborationId" + " = ? AND "
                            + "participantId" + " = ?",
                    new String[]{collaborationId, participantId});

            if (affectedRowsCount > 0) {
                Logger.logDebug(TAG,
                        "Collaboration participant deleted, collaboration ID: "
                                + collaborationId + ", participant ID: " + participantId);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static void deleteParticipants(final String collaborationId,
            final SQLiteDatabase database) {
        Logger.logDebug(TAG, "deleteFsioCollaborationParticipants " + collaborationId);
        database.beginTransaction();

        try {
            database.delete("participants",
                    "collaborationId" + " = ?",
                    new String[] {collaborationId});

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes only the list row. Its item mappings in list_item_mapping remain.
     */
    public static void deleteFsioList(final String listKey,
            final SQLiteDatabase database) {
        Logger.logDebug(TAG, "delete Fsio list " + listKey);
        database.beginTransaction();
        try {
            int affectedRowCount = database.delete("list_mapping",
                    "listKey" + " = ?",
                    new String[]{listKey});

            if (affectedRowCount > 0) {
                Logger.logDebug(TAG, "List deleted: " + listKey);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets markedDeleted to 1 on the given mapping rows, binding one placeholder per id. A generic
     * change is broadcast once the transaction is marked successful.
     */
    public static void markListItemsForDeletion(
            final List<Long> listItemIds, final SQLiteDatabase database) {
        database.beginTransaction();

        try {
            Logger.logDebug(TAG, "Mark list items for deletion. Count: " + listItemIds.size());

            String where = "listItemId" + " IN (";
            String[] selectionArgs = new String[listItemIds.size()];

            boolean first = true;
            for (int i = 0; i < listItemIds.size(); i++) {

                if (first) {
                    where += "?";
                    first = false;
                } else {
                    where += ",?";
                }

                selectionArgs[i] = String.valueOf(listItemIds.get(i));
            }
            where += ")";

            ContentValues values = new ContentValues();
            values.put("markedDeleted", 1);

            database.update("list_item_mapping", values, where, selectionArgs);

            database.setTransactionSuccessful();

            notifyRowsChanged(null);
        } catch (Throwable t) {
            Logger.logError(TAG, "set fsio list item failure: " + t);
        } finally {
            database.endTransaction();
        }
    }

    public static Set<String> getMarkedListItemIds(SQLiteDatabase db) {
        final Set<String> ids = new HashSet<String>();
        Cursor cursor = db.query("list_item_mapping",
                new String[] { "listKey",
                        "listItemId" },
                "markedDeleted" + " = 1",
                null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                // Builds ids such as "/locallist/favorites/items/42" from the list key and the
                // list item id.
                final String id = cursor.getString(0) + "/items/" +
                        cursor.getString(1);
                ids.add(id);
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    /**
     * A null list clears the flag on every mapping row. Otherwise only the given list item ids are
     * cleared.
     */
    public static void clearListItemsMarkedForDeletion(List<Long> listItemIds,
            SQLiteDatabase database) {
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put("markedDeleted", 0);

            if (listItemIds == null) {
                Logger.logDebug(TAG, "clearFsioListItemMarkedForDeletionStates: ALL");

                database.update("list_item_mapping",
                        values,
                        null,
                        null);
            } else {
                Logger.logDebug(TAG, "clear fsio list items deletion flag. Count: "
                        + listItemIds.size());

                String where = "listItemId" + " IN (";
                String[] selectionArgs = new String[listItemIds.size()];

                boolean first = true;
                for (int i = 0; i < listItemIds.size(); i++) {

                    if (first) {
                        where += "?";
                        first = false;
                    } else {
                        where += ",?";
                    }

                    selectionArgs[i] = String.valueOf(listItemIds.get(i));
                }
                where += ")";

                database.update("list_item_mapping",
                        values,
                        where,
                        selectionArgs);
            }

            database.setTransactionSuccessful();

            notifyRowsChanged(null);

        } catch (Throwable t) {
            Logger.logError(TAG, "clear fsio list failure: " + Logger.stackTraceOf(t));
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The list keys double as the bound arguments, one per placeholder. Both a generic change and
     * a change for these list keys are broadcast.
     */
    public static void markListsForDeletion(final String[] listKeys,
            final SQLiteDatabase database) {
        database.beginTransaction();
        try {
            Logger.logDebug(TAG, "Mark for deletion: " + Arrays.toString(listKeys));

            String where = "listKey" + " IN (";

            boolean first = true;
            for (int i = 0; i < listKeys.length; i++) {

                if (first) {
                    where += "?";
                    first = false;
                } else {
                    where += ",?";
                }
            }
            where += ")";

            ContentValues values = new ContentValues();
            values.put("markedDeleted", 1);

            database.update("list_mapping", values, where, listKeys);

            database.setTransactionSuccessful();

            notifyRowsChanged(null);
            notifyFsioListsChanged(new HashSet<String>(Arrays.asList(listKeys)));
        } catch (Throwable t) {
            Logger.logError(TAG, "set fsio list marked failure: " + t);
        } finally {
            database.endTransaction();
        }
    }

    public static Set<String> getMarkedListKeys(SQLiteDatabase db) {
        final Set<String> ids = new HashSet<String>();
        Cursor cursor = db.query("list_mapping",
                new String[] { "listKey" },
                "markedDeleted" + " = 1",
                null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                final String id = cursor.getString(0);
                ids.add(id);
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    /**
     * A null array clears the flag on every list. In that case only the generic change is
     * broadcast, since no list keys are known.
     */
    public static void clearListsMarkedForDeletion(String[] listKeys,
            SQLiteDatabase database) {
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put("markedDeleted", 0);

            if (listKeys == null) {
                Logger.logDebug(TAG, "clearMarkedForDeletionStates: ALL");

                database.update("list_mapping",
                        values,
                        null,
                        null);
            } else {
                Logger.logDebug(TAG, "clear fsio lists deletion flag: " + Arrays.toString(listKeys));

                String where = "listKey" + " IN (";

                boolean first = true;
                for (int i = 0; i < listKeys.length; i++) {

                    if (first) {
                        where += "?";
                        first = false;
                    } else {
                        where += ",?";
                    }
                }
                where += ")";

                database.update("list_mapping",
                        values,
                        where,
                        listKeys);
            }

            database.setTransactionSuccessful();

            notifyRowsChanged(null);
            if (listKeys != null) {
                notifyFsioListsChanged(new HashSet<String>(Arrays.asList(listKeys)));
            }
        } catch (Throwable t) {
            Logger.logError(TAG, "clear fsio list marked for deletion failure: "
                    + Logger.stackTraceOf(t));
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Uses listOrderBy, so the local lists come first. When the collections feature is off, only
     * three rows are returned.
     */
    public static ArrayList<ContentMedia> getLists(SQLiteDatabase db) {
        final ArrayList<ContentMedia> fileLists = new ArrayList<ContentMedia>();

        Cursor cursor = db.query("list_mapping",
                CacheSchema.listMappingColumns, null, null, null, null, listOrderBy);
        try {
            while (cursor.moveToNext()) {
                fileLists.add(readListMedia(cursor));
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileLists;
    }

    /**
     * Returns collaboration row ids in the requested order, or newest first when sort is null. The
     * transaction is marked successful only when rows were found.
     */
    public static long[] getCollaborationRowIds(final SQLiteDatabase db, final SortOrder sort) {
        Cursor cursor = null;

        db.beginTransaction();

        String order = defaultOrderBy;
        if (sort != null) {
            StringBuilder builder = new StringBuilder();

            String orderBy;
            String orderDirection;

            switch (sort) {
                case DATE_CREATED_ASC:
                    orderBy = "createdDate";
                    orderDirection = "ASC";
                    break;
                case FILE_NAME_DESC:
                    orderBy = "collaborationName";
                    // The direction text carries the collation, giving for example
                    // "collaborationName COLLATE NOCASE DESC" for case-insensitive name order.
                    orderDirection = "COLLATE NOCASE DESC";
                    break;
                case FILE_NAME_ASC:
                    orderBy = "collaborationName";
                    orderDirection = "COLLATE NOCASE ASC";
                    break;
                default:
                    orderBy = "createdDate";
                    orderDirection = "DESC";
                    break;
            }

            builder.append(orderBy).append(" ").append(orderDirection);

            order = builder.toString();
        }

        try {
            cursor = db.query("collaboration", new String[] {"rowid"},
                    null,
                    null, null, null, order);

            final int count = cursor.getCount();
            final long[] ids = new long[count];
            if (count > 0) {

                int i = 0;
                while (cursor.moveToNext()) {
                    ids[i] = cursor.getLong(0);
                    i++;
                }

                db.setTransactionSuccessful();
            }

            return ids;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
        }
    }

    /**
     * Returns list row ids, leaving out lists marked 1 or 2 for deletion; IS NOT keeps rows whose
     * flag is NULL. Outside the collection screen the three local lists are excluded too. The
     * local lists always sort first, even with a custom sort.
     */
    public static long[] getListRowIds(final SQLiteDatabase db,
            final boolean isCollectionScreen, final SortOrder sort) {
        Cursor cursor = null;

        db.beginTransaction();

        // With no sort, listOrderBy is used, including its LIMIT when the collections feature is
        // off.
        String order = listOrderBy;
        if (sort != null) {
            String orderBy;
            String orderDirection;

            switch (sort) {
                case DATE_CREATED_ASC:
                    orderBy = "createdDate";
                    orderDirection = "ASC";
                    break;
                case FILE_NAME_DESC:
                    orderBy = "listName" + " COLLATE NOCASE";
                    orderDirection = "DESC";
                    break;
                case FILE_NAME_ASC:
                    orderBy = "listName" + " COLLATE NOCASE";
                    orderDirection = "ASC";
                    break;
                default:
                    orderBy = "createdDate";
                    orderDirection = "DESC";
                    break;
            }

            final StringBuilder builder = new StringBuilder();
            for (String listKey : localListKeys) {
                builder.append("listKey").append(" = '")
                        .append(listKey).append("'")
                        .append(" DESC").append(", ");
            }
            builder.append(orderBy).append(" ").append(orderDirection);
            order = builder.toString();
        }

        final StringBuilder where = new StringBuilder("markedDeleted IS NOT 1 AND markedDeleted IS NOT 2");

        // Builds "listKey NOT IN
        // ('/locallist/favorites','/locallist/offline','/locallist/shared')". deleteCharAt removes
        // the comma after the last key.
        if (!isCollectionScreen) {
            where.append(" AND ")
                    .append("listKey").append(" NOT IN (");

            for (String listKey : localListKeys) {
                where.append(DatabaseUtils.sqlEscapeString(listKey)).append(",");
            }
            where.deleteCharAt(where.length() - 1);
            where.append(")");
        }

        try {
            cursor = db.query("list_mapping", new String[] {"rowid"}, where.toString(),
                    null, null, null, order);

            final int count = cursor.getCount();
            final long[] ids = new long[count];
            if (count > 0) {

                int i = 0;
                while (cursor.moveToNext()) {
                    ids[i] = cursor.getLong(0);
                    i++;
                }

                db.setTransactionSuccessful();
            }
            return ids;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
        }
    }

    public static Set<ContentMedia> findListsByRowIds(final Set<Long> rowIds,
            final SQLiteDatabase database) {
        final Set<ContentMedia> collectionList = new HashSet<ContentMedia>();

        final String query = "rowid" + " IN (" + TextUtils.join(",", rowIds) + ")";
        final Cursor cursor = database.query("list_mapping",
                CacheSchema.listMappingColumns, query, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                collectionList.add(readListMedia(cursor));
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return collectionList;
    }

    public static Set<ContentMedia>
    findCollaborationsByRowIds(final Set<Long> rowIds, final SQLiteDatabase database) {
        final Set<ContentMedia> collaborationList = new HashSet<ContentMedia>();

        final String query = "rowid" + " IN (" + TextUtils.join(",", rowIds) + ")";
        final Cursor cursor = database.query("collaboration",
                CacheSchema.collaborationColumns,
                query, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                collaborationList.add(readCollaboration(cursor));
            }

        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return collaborationList;
    }

    /**
     * The loop keeps the last matching row. With a row id that is at most one.
     */
    public static ContentMedia findListByRowId(final long rowId, final SQLiteDatabase database) {
        ContentMedia media = null;

        final String query = "rowid" + " = " + rowId;
        final Cursor cursor = database.query("list_mapping",
                CacheSchema.listMappingColumns, query, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                media = readListMedia(cursor);
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return media;
    }

    /**
     * When several rows share the key, the last one read wins. No match returns null.
     */
    public static ContentMedia findListByKey(final String listKey, final SQLiteDatabase database) {
        ContentMedia media = null;

        final Cursor cursor = database.query("list_mapping",
                CacheSchema.listMappingColumns, "listKey" + " = ?",
                new String[]{listKey}, null, null, null);

        try {
            while (cursor.moveToNext()) {
                media = readListMedia(cursor);
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return media;
    }

    /**
     * Reads every collaboration, newest first, and stops at the first undecodable row.
     */
    public static List<ContentMedia> getCollaborations(SQLiteDatabase database) {
        final List<ContentMedia> topLevelList = new ArrayList<ContentMedia>();
        final Cursor cursor = database.query("collaboration",
                CacheSchema.collaborationColumns, null,
                null, null, null, defaultOrderBy);

        try {
            while (cursor.moveToNext()) {
                topLevelList.add(readCollaboration(cursor));
            }
        } catch (JSONException ex) {
            Logger.logDebug(TAG, "Failure deserializing media object ", ex);
        } finally {
            cursor.close();
        }

        return topLevelList;
    }

    /**
     * Reads by position, so CacheSchema.listMappingColumns must begin with key, name, created date
     * and the markedDeleted flag, and must also include rowid. A flag of 1 or 2 marks the list as
     * needing a refresh.
     */
    private static ContentMedia readListMedia(final Cursor c) throws JSONException {
        final String listKey = c.getString(0);
        final String listName = c.getString(1);
        final long dateCreated = c.getLong(2);
        final ContentMedia media = new ContentMedia(listKey, listName, new Date(dateCreated));
        final int markedFlag = c.getInt(3);
        media.setNeedsRefresh(
                markedFlag == 1
                        || markedFlag == 2);
        media.setLocalModified(c.getLong(c.getColumnIndex("rowid")));
        media.pendingOps = 1;
        return media;
    }

    /**
     * Finds and returns set of files marked for deletion.
     */
    public static Set<String> getFilesMarkedForDeletion(SQLiteDatabase db) {
        final Set<String> files = new HashSet<String>();

        Cursor cursor = null;

        try {
            cursor = db.query("files",
                    new String[] { "parent",
                            "name" },
                    "markedfordeletion" + " = 1", null, null, null, null);

            while (cursor.moveToNext()) {
                final String path = joinParentAndName(cursor.getString(0), cursor.getString(1));
                files.add(path);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return files;
    }

    private static String joinParentAndName(final String parent, final String name) {
        return parent + "/" + name;
    }

    public static void markForDeletion(final String[] paths, final SQLiteDatabase database) {
        setMarkedForDeletion(paths, database, 1);
    }

    /**
     * Only 0, 1 and 2 pass the assertion. Paths are matched against parent + "/" + name and also
     * serve as the bound arguments. readMedia and readListMedia treat both 1 and 2 as needing a
     * refresh.
     */
    public static void setMarkedForDeletion(final String[] paths, final SQLiteDatabase database,
            int state) {
        Assert.assertTrue("Invalid value for 'marked for deletion': " + state,
                state == 1
                        || state == 0
                        || state == 2);
        database.beginTransaction();

        try {
            Logger.logDebug(TAG, "setMarkedForDeletion: " + Arrays.toString(paths));

            String where = "parent" + " || '/' || "
                    + "name" + " IN (";

            boolean first = true;

            for (int index = 0; index < paths.length; index++) {

                if (first) {
                    where += "?";
                    first = false;
                } else {
                    where += ",?";
                }
            }
            where += ")";

            final ContentValues values = new ContentValues();
            values.put("markedfordeletion", state);

            database.update("files", values, where, paths);

            database.setTransactionSuccessful();

            notifyRowsChanged(null);
        } catch (Throwable t) {
            Logger.logError(TAG, "set marked for del failure: " + t);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Looks up the file by id, rewrites "starred" in its user metadata as the string "true" or
     * "false", and relinks it to the favorites list, all in one transaction. Any exception, such
     * as a missing row or metadata that is not JSON, is logged and the transaction ends without
     * committing.
     */
    public static void setStarred(String contentPath, boolean starred, SQLiteDatabase database) {
        try {
            database.beginTransaction();
            String starFlagValue;
            ContentMedia item = SyncDatabase.findById(contentPath, database);

            String metadata = item.getUserMetadata();
            JSONObject json = new JSONObject(metadata);
            json.remove("starred");
            if (starred) {
                starFlagValue = "true";
                json.put("starred", starFlagValue);
            } else {
                starFlagValue = "false";
                json.put("starred", starFlagValue);
            }

            final String queryArg = "id" + " = ?";
            String[] QueryValues = new String[] {contentPath};
            final ContentValues values = new ContentValues();
            values.put("userMetadata", json.toString());
            database.update("files", values, queryArg, QueryValues);
            linkFileToList(contentPath, "/locallist/favorites", null, database);
            database.setTransactionSuccessful();

            Set<Long> rowIds = new HashSet<Long>();
            // The row id collected here is the item's getLastSyncTime value.
            rowIds.add(item.getLastSyncTime());
            Handler mainHandler = ((SyncApplication)SyncApplication.getAppContext()).getMainHandler();
            // Removing before reposting delays the single notification until 100 ms after the last
            // star change.
            mainHandler.removeCallbacks(notifyRunnable);
            pendingStarIds.addAll(rowIds);
            mainHandler.postDelayed(notifyRunnable, 100);

        } catch (Throwable t) {
            Logger.logError(TAG, t.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A null array clears the flag on every file. Otherwise only rows whose parent/name is in
     * paths are cleared.
     */
    public static void clearMarkedForDeletion(String[] paths,
            SQLiteDatabase database) {
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put("markedfordeletion", 0);

            if (paths == null) {
                Logger.logDebug(TAG, "clearMarkedForDeletionStates: ALL");

                database.update("files",
                        values,
                        null,
                        null);
            } else {
                Logger.logDebug(TAG, "clearMarkedForDeletionStates: " + Arrays.toString(paths));

                String where = "parent" + " || '/' || "
                        + "name" + " IN (";

                boolean first = true;
                for (int index = 0; index < paths.length; index++) {

                    if (first) {
                        where += "?";
                        first = false;
                    } else {
                        where += ",?";
                    }
                }
                where += ")";

                database.update("files",
                        values,
                        where,
                        paths);
            }

            database.setTransactionSuccessful();

            notifyRowsChanged(null);

        } catch (Throwable t) {
            Logger.logError(TAG, "clear marked for deletion failure: " + Logger.stackTraceOf(t));
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns files whose offline state is above 0 and whose metadataState is 1.
     */
    public static Set<ContentMedia> getOfflineFiles(final SQLiteDatabase database) {
        final Set<ContentMedia> medias = new HashSet<ContentMedia>();

        final Cursor cursor = database.query("files",
                fileColumns,
                "offlinestate" + " > ? AND " + "metadataState"
                        + " = ?",
                new String[] { "0", String.valueOf(1)},
                null, null, null);

        try {
            while (cursor.moveToNext()) {
                medias.add(readMedia(cursor, database));
            }
        } catch (JSONException e) {
            Logger.logError(TAG, "get offline failure: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return medias;
    }

    /**
     * Stores the offline state by id. States 2 and 0 also rewrite the file's links to the offline
     * list, while other states leave them as they are. The change is broadcast by the file's row
     * id.
     */
    public static void setOfflineState(final String mediaId, final int state,
            final SQLiteDatabase database) {
        database.beginTransaction();

        try {
            Logger.logDebug(TAG, "setOfflineState, id: " + mediaId + ", state: " + state);

            final ContentValues values = new ContentValues();
            values.put("offlinestate", state);

            int updated = database.update("files", values,
                    "id" + " = ?", new String[] { mediaId});

            if (updated == 0) {
                Logger.logDebug(TAG, "setOfflineState failed");
            }

            if (state == 2
                    || state == 0) {
                linkFileToList(mediaId, "/locallist/offline", null, database);
            }

            database.setTransactionSuccessful();

            Set<String> ids = new HashSet<String>();
            ids.add(mediaId);
            notifyFilesChangedByIds(ids, database);

        } catch (Throwable t) {
            Logger.logError(TAG, "offline state update failed: " + t);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Resets every file's offline state to 0 and removes all links to the offline list in one
     * transaction. The broadcast follows the end of the transaction whether or not it committed.
     */
    public static void clearOfflineStates(final SQLiteDatabase database) {
        database.beginTransaction();

        try {
            Logger.logDebug(TAG, "clearOfflineStates");

            final ContentValues values = new ContentValues();
            values.put("offlinestate", 0);

            final int rows = database.update("files", values,
                    null, null);
            Logger.logDebug(TAG, "clearOfflineStates. Affected files: " + rows);

            Assert.assertNotNull("/locallist/offline");
            final int deletedRows = database.delete(
                    "list_item_mapping",
                    "listKey" + " = ?",
                    new String[]{"/locallist/offline"});

            Logger.logDebug(TAG, "ClearFsioListItemLinks. Deleted: " + deletedRows);

            database.setTransactionSuccessful();
        } catch (Throwable t) {
            Logger.logError(TAG, "offline state update failed: " + t);
        } finally {
            database.endTransaction();
        }

        notifyRowsChanged(null);
    }

    /**
     * Updates an existing file row or inserts a new one.
     *
     * @return the row id, or null if the updated row cannot be found
     */
    private static Long insertOrUpdateRow(
            final String tableName,
            final ContentMedia media,
            final ContentValues values,
            final SQLiteDatabase database) {
        Assert.assertNotNull(tableName);
        Assert.assertFalse(database.isReadOnly());

        try {
            final int updated = database.update(tableName,
                    values,
                    "id" + " = ?",
                    new String[] { media.hashKey });

            if (updated == 0) {
                final Long rowId = insertRow(tableName, values, database);
                media.setLocalModified(rowId);
                insertListItemMappings(media, null, database);
                return rowId;
            }

            Assert.assertFalse(updated > 1);

            Long rowId;

            linkFileToList(media.hashKey, null, media.getChildren(), database);

            Cursor cursor = null;

            try {
                cursor = database.rawQuery("SELECT rowid FROM "
                        + "files" + " WHERE "
                        + "id" + " = "
                        + DatabaseUtils.sqlEscapeString(media.hashKey),
                        null);

                if (cursor.moveToFirst()) {
                    rowId = cursor.getLong(0);
                    media.setLocalModified(rowId);
                } else {
                    rowId = null;
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return rowId;

        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * With CONFLICT_REPLACE a row that clashes on a unique column is deleted and replaced. The
     * returned id is -1 when the insert fails.
     */
    private static Long insertRow(final String tableName,
            final ContentValues values, final SQLiteDatabase database) {
        Assert.assertNotNull(tableName);
        Assert.assertFalse(database.isReadOnly());
        try {
            return database.insertWithOnConflict(
                    tableName, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Creates a media object representation from the cursor.
     *
     * @param c a database cursor
     * @return a media object
     * @throws JSONException if the share codes cannot be decoded
     */
    private static ContentMedia readMedia(final Cursor c, final SQLiteDatabase database)
            throws JSONException {
        final long lastRead = System.currentTimeMillis();

        final String[] shareCodes = readShareCodes(c);

        final String jsonMetadata = c.getString(13);

        final String name = c.getString(1);

        final String mediaType = c.getString(14);
        final long contentSize = c.getLong(15);
        final long creationDate = c.getLong(9);
        final long lastUpdated = c.getLong(10);
        final long versionId = c.getLong(16);

        final String smallPreviewSpec = c.getString(23);
        final String largePreviewSpec = c.getString(24);
        final String videoPreviewSpec = c.getString(25);

        final String path = joinParentAndName(c.getString(3), name);
        final int errorCount = c.getInt(27);
        final long nextAttempt = c.getLong(28);

        final ContentType type = ContentType.fromValue(c.getInt(5));
        final ContentMedia media;

        final String subtitle = c.getString(0);

        media = new ContentMedia(path, name, new Date(creationDate), new Date(lastRead),
                new Date(lastUpdated), null, shareCodes, null, type, subtitle,
                mediaType, contentSize, versionId);

        media.setPreviewAndThumbnail(
                ThumbnailSpec.parse(smallPreviewSpec),
                ThumbnailSpec.parse(largePreviewSpec));

        media.setIcon(ThumbnailSpec.parse(videoPreviewSpec));
        media.pendingOps = c.getInt(6);

        media.accessLevel = c.getInt(30);

        media.setLocalModified(c.getLong(26));

        Assert.assertTrue(!c.isBeforeFirst() && !c.isAfterLast());
        final String album = c.getString(18);
        final String artist = c.getString(22);
        final Integer pageCount = c.getInt(19);
        final String durationString = c.getString(17);
        // A null or empty duration becomes 0. Any other text must parse as a double, or
        // NumberFormatException is thrown.
        final Double duration = (durationString == null
                || durationString.length() <= 0)
                ? 0
                : Double.parseDouble(durationString);
        final Boolean drm = c.getInt(32) == 0 ? false : true;
        final String dimension = c.getString(20);
        final String title = c.getString(21);
        final Long fileSize = c.getLong(15);
        final ContentMedia2 media2Info = new ContentMedia2(null,
                (album),
                artist, null,
                pageCount,
                duration,
                drm, dimension, title, fileSize);
        media.setFileInfo(media2Info);
        media.setMetadataRevision(errorCount, nextAttempt);

        final int watchFlag = c.getInt(7);
        media.setNeedsRefresh(watchFlag == 1
                || watchFlag == 2);

        if (jsonMetadata != null && jsonMetadata.length() > 0) {
            media.setUserMetadata(jsonMetadata);
        }

        // The dataFolder column supplies backupPath. getBuPointIds groups backup points by it, and
        // device folders use it to look up their device.
        media.backupPath = c.getString(31);

        if (media.isDeviceFolder()) {
            media.backupInfo = queryDevice(null, media.backupPath, database);
        }

        final int visibility = c.getInt(8);
        media.setVisibility(visibility == 0 ? Visibility.VISIBLE : Visibility.HIDDEN);

        // Only the list-item joins return a 34th column (listItemId). Plain file queries leave the
        // last remote sync untouched.
        if (c.getColumnCount() == 34) {
             final long lastRemoteSync = c.getLong(33);
             media.setLastRemoteSync(lastRemoteSync);
        }

        return media;
    }

    /**
     * The lock is held across the database count, so concurrent callers with the same SQL run it
     * only once. The result is cached until a writer clears countCache. The long result is
     * narrowed to int.
     */
    private static int countRows(final SQLiteDatabase db, final FileQuery filter) {
        final String sql = filter.countSql();
        final int rowCount;

        synchronized (countCache) {
            Integer cached = countCache.get(sql);
            if (cached != null) {
                rowCount = cached;
                Logger.logDebug(TAG, "Cached count exists: " + rowCount);
            } else {
                final SQLiteStatement statement = db.compileStatement(sql);
                try {
                    final long countResult = statement.simpleQueryForLong();
                    rowCount = (int)countResult;
                    countCache.put(sql, rowCount);
                } finally {
                    statement.close();
                }
            }
        }

        return rowCount;
    }

    /**
     * Runs a grouped count and maps the first column of each row to the second. A list parent
     * filters by list id, any other parent by folder path, and a null parent counts everything.
     */
    public static Map<String, Integer> getCountsByGroup(ContentMedia parent, List<Integer> allowedTypes,
            SQLiteDatabase database) {
        final FileQuery filterQuery = new GroupedFileCountQuery(allowedTypes);

        if (parent != null) {
            if (parent.isFsioList()) {
                filterQuery.setListId(parent.path);
            } else {
                filterQuery.setFolderPath(parent.getApiPath());
            }
        }

        final Map<String, Integer> counts = new HashMap<String, Integer>();

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(filterQuery.toSql(), null);

            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return counts;
    }

    /**
     * Parses each group's first column as yyyy-MM-dd. With daily buckets, every date at or after
     * the instant now is added into one entry keyed by Date(now). For example, 2 rows for a day
     * starting at now plus 3 for a later day give that key 5. A parse failure stops the loop and
     * returns the counts gathered so far.
     */
    public static Map<Date, Integer> getCountsByDate(ContentMedia parent, List<Integer> allowedTypes,
            SQLiteDatabase database, String type, Long prevTime, Long now,
            boolean isDailyBuckets) {
        final FileQuery filterQuery = new DateGroupQuery(allowedTypes, type, prevTime,
                isDailyBuckets);

        if (parent != null) {
            if (parent.isFsioList()) {
                filterQuery.setListId(parent.path);
            } else {
                filterQuery.setFolderPath(parent.getApiPath());
            }
        }

        final Map<Date, Integer> counts = new HashMap<Date, Integer>();

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(filterQuery.toSql(), null);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            final Date todayMidnight = new Date(now);

            while (cursor.moveToNext()) {
                final String dateVal = cursor.getString(0);
                final Date date = format.parse(dateVal);

                if (isDailyBuckets && todayMidnight.compareTo(date) <= 0) {
                    Integer todayCount = counts.get(todayMidnight);
                    if (todayCount == null) {
                        counts.put(todayMidnight, cursor.getInt(1));
                    } else {
                        counts.put(todayMidnight, todayCount + cursor.getInt(1));
                    }
                } else {
                    counts.put(date, cursor.getInt(1));
                }
            }
        } catch (ParseException e) {
            Logger.logError(TAG, "Failed to parse date. "
                    + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return counts;
    }

    /**
     * Reads the share codes of a file from the cursor.
     */
    private static String[] readShareCodes(final Cursor c) throws JSONException {
        String[] shareCodes = new String[] {};

        final String tagsJson = c.getString(11);

        if (tagsJson != null) {
            final JSONArray tags = new JSONArray(tagsJson);

            shareCodes = new String[tags.length()];
            for (int index = 0; index < shareCodes.length; index++) {
                try {
                    shareCodes[index] = tags.getString(index);
                } catch (Exception e) {
                    Logger.logError(TAG, "error: " + shareCodes.length + " " + Arrays
                            .toString(shareCodes) + " " + tags.toString(), e);
                    return shareCodes;
                }
            }
        }

        return shareCodes;
    }

    /**
     * Runs each creation statement on its own. A failure is logged and the remaining statements
     * still run.
     */
    public static void createTables(final SQLiteDatabase database) {
        Logger.logDebug(TAG, "creating tables");
        for (String statement : CacheSchema.createTableStatements) {
            try {
                database.execSQL(statement);
            } catch (SQLException e) {
                Logger.logError(TAG, "create tables SQL failure: "
                        + Logger.stackTraceOf(e));
            }
        }
    }

    public static void createIndexes(final SQLiteDatabase db) {
        Logger.logDebug(TAG, "creating indexes");
        for (String statement : CacheSchema.createIndexStatements) {
            try {
                Logger.logDebug(TAG, "create index: " + statement);
                db.execSQL(statement);
            } catch (SQLException e) {
                Logger.logError(TAG, "clear indexes SQL failure: "
                        + Logger.stackTraceOf(e));
            }
        }
    }

    /**
     * Creates the three local lists with their key as name and creation time 0, in one
     * transaction. Because they are inserted with replace, calling it again resets them. The key
     * set is discarded.
     */
    public static void insertDefaultLists(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            Date date = new Date(0);
            Set<String> dummy = new HashSet<String>();
            final ContentList favorites = new ContentList(
                    "/locallist/favorites", "/locallist/favorites", date);
            insertFsioList(favorites, db, dummy);
            final ContentList shared = new ContentList(
                    "/locallist/shared", "/locallist/shared", date);
            insertFsioList(shared, db, dummy);
            final ContentList offline = new ContentList(
                    "/locallist/offline", "/locallist/offline", date);
            insertFsioList(offline, db, dummy);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs in the caller's transaction, if any. Errors are logged, not thrown.
     */
    public static void setLastJournalRevision(final SQLiteDatabase database,
            final String collaborationId, long revision) {
        try {
            final ContentValues values = new ContentValues();
            values.put("lastJournalRevision", revision);

            database.update("collaboration",
                    values,
                    "id" + " = ?",
                    new String[] {collaborationId});

        } catch (Throwable t) {
            Logger.logError(TAG, "set last journal failure: " + t);
        }
    }

    public static void setMaxInitialSyncJournalRevision(final SQLiteDatabase database,
            final String collaborationId, final long revision) {
        try {
            final ContentValues values = new ContentValues();
            values.put("maxInitialSyncJournalRevision", revision);

            database.update("collaboration",
                    values,
                    "id" + " = ?",
                    new String[] {collaborationId});

        } catch (Throwable t) {
            Logger.logError(TAG, "set max failure: " + t);
        }
    }

    /**
     * Stores the given search id string in the timestamp column inside its own transaction.
     */
    public static void setLastSuccessfulSearchTimestamp(final SQLiteDatabase database,
            final String collaborationId, final String searchId) {
        database.beginTransaction();

        try {
            final ContentValues values = new ContentValues();
            values.put("lastSuccessfulSearchTimestamp", searchId);

            database.update("collaboration",
                    values,
                    "id" + " = ?",
                    new String[] {collaborationId});

            database.setTransactionSuccessful();
        } catch (Throwable t) {
            Logger.logError(TAG, "set last successful failure: " + t);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the first row for the id, or null when none exists or it cannot be decoded.
     */
    public static ContentMedia findCollaborationById(final SQLiteDatabase db,
            final String collaborationId) {
        ContentMedia media = null;

        final Cursor cursor = db.query("collaboration",
                CacheSchema.collaborationColumns, "id" + " = ?",
                new String[]{collaborationId},
                null, null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                media = readCollaboration(cursor);
            }
        } catch (JSONException e) {
            Logger.logDebug(TAG, "Failure deserializing media object ", e);
        } finally {
            cursor.close();
        }

        return media;
    }

    /**
     * Reads by position from CacheSchema.collaborationColumns: id, name and created date at 0 to
     * 2, then quota and the two server dates at 4 to 6, and user metadata at 7. Server dates are
     * stored as text; NULL gives 0, and non-numeric text throws NumberFormatException. The row id
     * is read by name.
     */
    private static ContentMedia readCollaboration(final Cursor c) throws JSONException {
        String path = c.getString(0);
        final String name = c.getString(1);
        final long creationDate = c.getLong(2);
        long collabCreated = 0;
        long collabModified = 0;

        final String quota = c.getString(4);

        final String serverCreatedDate = c.getString(5);
        if (serverCreatedDate != null) {
            collabCreated = Long.parseLong(serverCreatedDate);
        }

        final String serverModifiedDate = c.getString(6);
        if (serverModifiedDate != null) {
            collabModified = Long.parseLong(serverModifiedDate);
        }

        final String userMetadata = c.getString(7);

        final ContentMedia media = new ContentMedia(path, name, new Date(creationDate),
                quota, collabCreated, collabModified, userMetadata);
        media.setLocalModified(c.getLong(c.getColumnIndex("rowid")));
        return media;
    }

    public static void dropIndexes(final SQLiteDatabase database) {
        for (final String dropIndexStatement : CacheSchema.dropIndexStatements) {
            try {
                Logger.logDebug(TAG, "drop index: " + dropIndexStatement);
                database.execSQL(dropIndexStatement);
            } catch (Exception e) {
                Logger.logError(TAG, "drop indexes SQL failure: "
                        + Logger.stackTraceOf(e));
            }
        }

    }

    /**
     * Drops each table in its own transaction, so one failure does not stop the rest. Afterwards
     * the count, device and backup point caches are cleared, since their rows are gone.
     */
    public static void dropTables(final SQLiteDatabase db) {
        for (String tableName : CacheSchema.tableNames) {
            try {
                Assert.assertFalse(db.isReadOnly());
                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                    db.setTransactionSuccessful();
                } catch (SQLiteException e) {
                    Logger.logError(TAG, "drop table failed for: " + tableName, e);
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Logger.logError(TAG, "drop tables SQL failure: "
                        + Logger.stackTraceOf(e));
            }
        }

        synchronized (countCache) {
            countCache.clear();
        }
        synchronized (devicesByDataFolder) {
            devicesByDataFolder.clear();
        }
        synchronized (buPointCache) {
            buPointCache.clear();
        }
    }

    /**
     * Empties each table in its own transaction, clears the three in-memory caches, and then
     * inserts the local lists again so they exist in an otherwise empty cache.
     */
    public static void clearTables(final SQLiteDatabase db) {
        for (String tableName : CacheSchema.tableNames) {
            try {
                Logger.logDebug(TAG, "clear " + tableName);
                Assert.assertFalse(db.isReadOnly());
                db.beginTransaction();
                try {
                    db.delete(tableName, null, null);
                    db.setTransactionSuccessful();
                } catch (SQLiteException e) {
                    Logger.logError(TAG, "clear table failed for: " + tableName, e);
                } finally {
                    db.endTransaction();
                }
                Logger.logDebug(TAG, "clear " + tableName + " done");
            } catch (Exception e) {
                Logger.logError(TAG, "clear table failure: " + Logger.stackTraceOf(e));
            }
        }

        synchronized (countCache) {
            countCache.clear();
        }
        synchronized (devicesByDataFolder) {
            devicesByDataFolder.clear();
        }
        synchronized (buPointCache) {
            buPointCache.clear();
        }

        insertDefaultLists(db);
    }

    /**
     * Returns null for a null or empty key without touching the database. On a miss it reloads
     * every device from the main database under the lock and looks once more; a device still
     * absent gives null.
     */
    public static DeviceFolder getDeviceByDataFolder(final String dataFolderKey) {
        DeviceFolder device = null;
        if (!TextUtils.isEmpty(dataFolderKey)) {
            synchronized (devicesByDataFolder) {
                device = devicesByDataFolder.get(dataFolderKey);
                if (device == null) {
                    reloadDevices();
                    device = devicesByDataFolder.get(dataFolderKey);
                    Logger.logDebug(TAG, "Device not found for a data folder from the db (is metadata update in progress?)!");
                }
            }

        }
        return device;
    }

    /**
     * An empty map triggers a reload first. The caller receives a copy, so later changes to the
     * cache do not show through it.
     */
    public static Map<String, DeviceFolder> getDevicesByDataFolder() {
        synchronized (devicesByDataFolder) {
            if (devicesByDataFolder.size() == 0) {
                reloadDevices();
            }
            return new HashMap<String, DeviceFolder>(devicesByDataFolder);
        }
    }

    private static void reloadDevices() {
        final SQLiteDatabase database = ((SyncApplication)
                SyncApplication.getAppContext()).getMainDatabase();
        loadDevices(database);
    }

    /**
     * Replaces the map with a fresh read of the device table. Devices sharing a data folder leave
     * only the last one read.
     */
    private static void loadDevices(final SQLiteDatabase database) {
        synchronized (devicesByDataFolder) {
            List<DeviceFolder> devices = readDevices(database);
            devicesByDataFolder.clear();
            for (DeviceFolder device : devices) {
                devicesByDataFolder.put(device.getDataFolder(), device);
            }
        }
    }

    /**
     * Builds the cache on the first call after it was cleared. Backup point rows are grouped by
     * backup path, each path mapping to the getLastSyncTime values of its rows. If no backup rows
     * exist, the cache stays empty and each call scans again. A null path, unknown path or any
     * exception returns null.
     */
    public static long[] getBuPointIds(final String backupPath) {
        if (backupPath != null) {
            try {
                // Initialize cache
                synchronized (buPointCache) {
                    if (buPointCache.size() == 0) {
                        final SQLiteDatabase database = ((SyncApplication)
                                SyncApplication.getAppContext()).getMainDatabase();

                        final long buPointCacheStartTime = System.currentTimeMillis();

                        synchronized (buPointCache) {
                            List<ContentMedia> backUpsList = readBackupFiles(database);
                            buPointCache.clear();

                            for (ContentMedia media : backUpsList) {
                                String key = media.backupPath;
                                long[] ids = buPointCache.get(key);
                                if (ids == null || ids.length == 0) {
                                    ids = new long[]{media.getLastSyncTime()};
                                    buPointCache.put(key, ids);
                                } else {
                                    final long value = media.getLastSyncTime();
                                    if (!Arrays.asList(ids).contains(value)) {
                                        int oldLength = ids.length;

                                        ids = Arrays.copyOf(ids, oldLength + 1);

                                        ids[oldLength] = value;

                                        synchronized (buPointCache) {
                                            buPointCache.remove(key);
                                            buPointCache.put(key, ids);
                                        }
                                    }
                                }
                            }
                        }

                        Logger.logDebug(TAG, "Time spent updating runtime BU point cache in millis: "
                                + (System.currentTimeMillis() - buPointCacheStartTime));
                    }

                    return buPointCache.get(backupPath);
                }
            } catch (Exception e) {
                Logger.logError(TAG, "update failed: " + e);
            }
        }
        return null;
    }

    /**
     * Walks up the parent paths of the given path until a parent is found in the database,
     * a collaboration root or the top level is reached, and returns that parent path.
     */
    public static String resolveRootKey(final String fullPath, final SQLiteDatabase database) {

        boolean rootPathFound = false;
        String key = fullPath;
        String root = "";

        while (!rootPathFound) {
            root = FileUtils.getParentPath(key);

            if (root == null || root.isEmpty()) {
                rootPathFound = true;
            } else {
                final ContentMedia parentMedia;

                // A collaboration root ends the walk without a lookup, and the root itself is
                // returned.
                if (FileUtils.isCollabRoot(root)) {
                    parentMedia = null;
                    rootPathFound = true; // Stop resolving for the root level
                } else {
                    parentMedia = SyncDatabase.findByParentAndName(root, database);
                }

                final String isValid;
                // Once the parent exists, the walk stops and root keeps that parent path as the
                // result. Otherwise the parent becomes the next key, and the loop climbs one
                // level.
                if (parentMedia != null) {
                    isValid = key;
                    rootPathFound = true;
                } else {
                    // continue resolving
                    isValid = root;
                }
                // Root candidate not found, continue searching
                key = isValid;
            }
        }

        return root;
    }
}
