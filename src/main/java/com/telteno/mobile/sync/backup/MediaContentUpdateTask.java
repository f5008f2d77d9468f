/*
 * Scans the media provider for rows whose id is above the last stored id, saves the new highest
 * id, and writes the found paths to the backup database in batches, triggering a backup after each
 * write. The observer starts one task from onChange and keeps it in updateTask; onPostExecute
 * either starts one follow-up run when updatePending was set meanwhile or clears updateTask.
 * Together these keep at most one task per observer running, and any number of change events
 * during a run collapse into a single further run.
 */
package com.telteno.mobile.sync.backup;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.util.SparseArray;

import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.ConnectivityUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A task to scan for new media content. It scans for new media items and adds
 * newly found items to the local task database.
 */
final class MediaContentUpdateTask extends CompatAsyncTask<Void, Void, Void> {

    final MediaBackupObserver observer;

    MediaContentUpdateTask(MediaBackupObserver observer) {
        super();
        this.observer = observer;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return scanNewMedia();
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);

        // updatePending was set by the observer's onChange while this task ran; however many
        // changes arrived, one new task covers them all.
        if (observer.updatePending) {
            Logger.logDebug(MediaBackupObserver.TAG, "Update task finished. Start pending update task.");
            observer.updateTask = new MediaContentUpdateTask(observer);

            // Cleared before the new task starts, so changes arriving during that run set the flag
            // again and cause yet another run.
            observer.updatePending = false;
            observer.updateTask.executeCompat();
        } else {
            Logger.logDebug(MediaBackupObserver.TAG, "Update task finished.");
            observer.updateTask = null;
        }
    }

    /**
     * Scans for new media files.
     */
    private Void scanNewMedia() {

        Logger.logDebug(MediaBackupObserver.TAG, "MediaContentUpdateTask.doInBackground, enter");

        // The lock is the observer's content type value, so scans for the same type run one after
        // another even when several tasks exist.
        synchronized (observer.dataType) {

            Logger.logDebug(MediaBackupObserver.TAG, "MediaContentUpdateTask.doInBackground, start work");

            long startTime = 0;

            if (Logger.isLoggingEnabled()) {
                startTime = System.currentTimeMillis();
                Logger.logDebug(MediaBackupObserver.TAG, "starting scan..");
            }

            // The external volume list is read once per scan and passed, under the name columns,
            // to every addFiles call below.
            final String[] columns = ConnectivityUtils.listExternalVolumes();
            HashMap<Object, Object> customExtras = new HashMap<Object, Object>();
            // The flush timer starts at the beginning of the scan, so the first write inside the
            // loop happens only once more than 5000 ms have passed since here.
            long lastWrite = System.currentTimeMillis();

            // Collection of uris added since last lastWrite
            ArrayList<String> singleUriList = new ArrayList<String>();

            // This call already stores the new highest id before any file is written to the
            // database.
            SparseArray<Uri> newFiles = queryNewMedia();

            Logger.logDebug(MediaBackupObserver.TAG, "Found " + newFiles.size() + " new files");

            // SparseArray keeps its keys sorted, so items are visited in ascending id order even
            // though the query returns them newest first.
            for (int i = 0; i < newFiles.size(); i++) {

                int index = newFiles.keyAt(i);
                if (index >= 0) {
                    Uri uri = newFiles.valueAt(i);
                    Logger.logDebug(MediaBackupObserver.TAG, "Item to backup: " + uri + " " + index);
                    if (uri != null) {
                        // Add uri to list
                        singleUriList.add(uri.toString().replaceAll("DCIM", "dcim"));
                        // Example: lastWrite is 10000 and an item is reached at 15001; the
                        // difference 5001 exceeds 5000, so the list, including this item, is
                        // written, the pending flag is set, a backup is triggered and the list is
                        // emptied.
                        if (System.currentTimeMillis() - lastWrite > 5000) {
                            // Flush the collected uris every five seconds
                            lastWrite = System.currentTimeMillis();
                            BackupDatabase.addFiles(singleUriList, observer.dataType, columns, customExtras);
                            ClientPreferences.setBackupPendingForFileType(observer.dataType, true);
                            MediaBackupObserver.triggerBackup();
                            singleUriList.clear();
                        }
                    }
                } else {
                    Logger.logDebug(MediaBackupObserver.TAG, "no added content");
                }
            }

            // Writes whatever the loop collected after its last timed flush; an empty scan writes
            // nothing and triggers no backup.
            if (!singleUriList.isEmpty()) {
                BackupDatabase.addFiles(singleUriList, observer.dataType, columns, customExtras);
                ClientPreferences.setBackupPendingForFileType(observer.dataType, true);
                MediaBackupObserver.triggerBackup();
            }

            // startTime is only set when logging was enabled at the start of the scan.
            if (Logger.isLoggingEnabled()) {
                long endTime = System.currentTimeMillis();
                Logger.logDebug(MediaBackupObserver.TAG, "scan done, duration (ms): " + (endTime - startTime));
            }
        }
        return null;
    }

    /**
     * Queries for new media files. Also updates the latest seen media file id
     * to the storage.
     *
     * @return a map containing new media files. The map keys are the file ids.
     */
    private SparseArray<Uri> queryNewMedia() {

        SparseArray<Uri> map = new SparseArray<Uri>();

        final String[] columns = new String[] { MediaColumns._ID, MediaColumns.DATA };

        Uri uri = SyncContentObserver.contentUris.get(observer.dataType);

        // find new media
        int highestId = observer.getLatestStoredId();

        long startTime = 0;
        if (Logger.isLoggingEnabled()) {
            startTime = System.currentTimeMillis();
        }

        Cursor cursor = null;

        try {
            // Only rows with an id above the stored one are returned, newest first; a stored value
            // of -1 selects every row.
            cursor = observer.context2.getContentResolver().query(uri, columns, "_id > ?", new String[] { String.valueOf(highestId) }, "_id DESC");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaColumns._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
                if (path == null) {
                    // A row without a path is skipped; the scan goes on with the lower ids
                    // after it.
                    continue;
                }

                Uri finalUri;

                // replaceAll changes every occurrence of DCIM in the path, not just the first.
                finalUri = Uri.parse(path.replaceAll("DCIM", "dcim"));

                // Rows skipped for a null path never raise the id. Example: stored 40, rows 45, 43
                // with no path, 41 give highestId 45 and a map holding 41 and 45.
                highestId = Math.max(highestId, id);

                map.append(id, finalUri);
            }

            // Runs even when no rows matched, writing back the unchanged id; setLatestId stores
            // nothing for types other than images and videos.
            observer.setLatestId(highestId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (Logger.isLoggingEnabled()) {
            long endTime = System.currentTimeMillis();
            Logger.logDebug(MediaBackupObserver.TAG, "media query took " + (endTime - startTime) + " ms");
        }

        return map;
    }
}
