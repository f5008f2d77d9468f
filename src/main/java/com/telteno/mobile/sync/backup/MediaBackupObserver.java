package com.telteno.mobile.sync.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.MediaColumns;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

/**
 * Handler for media file observers.
 *
 */
public class MediaBackupObserver extends SyncContentObserver {

    /**
     * Kept separately from the superclass so the update task can reach the content resolver
     * through this field.
     */
    final Context context2;

    /**
     * Counts consecutive failed starts; reset to zero on success or after the fifth retry.
     */
    private int retryCount = 0;


    /**
     * Creates a new MediaBackupObserver.
     *
     * @param dataType type of this observer
     * @param context application context
     */
    public MediaBackupObserver(ContentType dataType, Context context) {
        super(dataType, context);

        this.context2 = context;
    }

    static final String TAG = MediaBackupObserver.class.getSimpleName();

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    /** The currently executing update task, if any. */
    MediaContentUpdateTask updateTask;

    /**
     * If true, a new update task shall be executed after the current one has finished.
     */
    boolean updatePending;

    /**
     * Calls arriving while a scan runs are coalesced into one pending rerun, so at most one
     * follow-up scan is queued however many changes arrive.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.logDebug(TAG, "onChange:" + selfChange);
        if (isEnabled()) {
            // Only read and written here and in the task's onPostExecute; both run on the thread
            // that created this observer's handler-backed callbacks.
            if (updateTask == null) {
                Logger.logDebug(TAG, "Start new update task.");
                updateTask = new MediaContentUpdateTask(this);
                updateTask.executeCompat();
            } else {
                Logger.logDebug(TAG, "Update task already executing. Set update pending.");
                updatePending = true;
            }

        }
    }

    /**
     * Registers this observer for the media content uri and posts a change event
     * to scan for new items. If the provider returns no rows although an id has
     * been stored, the start is retried up to five times.
     */
    @Override
    public final void onContentChanged() {
        String[] projection = new String[] { MediaColumns._ID };
        Cursor c = null;

        Uri uri = contentUris.get(dataType);

        Logger.logDebug(TAG, "start, uri: " + uri);

        if (!getRegistered()) {

            if (uri != null) {
                try {
                    // Asks only for the single largest id; the "LIMIT 1" is appended to the sort
                    // order because the query has no separate limit argument.
                    c = context2.getContentResolver().query(uri, projection, null, null, "_id DESC LIMIT 1");

                    int highestId = -1;
                    if (c != null && c.moveToFirst()) {
                        highestId = c.getInt(c.getColumnIndex(MediaColumns._ID));
                    }
                    Logger.logDebug(TAG, "   highest id: " + highestId);

                    // An empty provider while an id is already stored is taken as the provider not
                    // being ready yet, so registration is deferred rather than treated as an empty
                    // library.
                    if (highestId == -1 && getLatestStoredId() >= 0) {
                        Logger.logWarn(TAG, "Failed to start BackupContentObserver for " + uri + ". Try restart.");
                        if (retryCount < 5) {
                            retryCount++;
                            // Retries one second later, at most five times; after the fifth the
                            // counter is cleared and nothing more is scheduled, so a later start
                            // gets five fresh tries.
                            new Handler().postDelayed(new RegisterObserverRetry(this), 1000);
                        } else {
                            retryCount = 0;
                        }
                    } else {

                        // the observer may already be registered from an earlier start
                        if (!ClientPreferences.isContentObserverRegistered(dataType.getValue())) {
                            context2.getContentResolver().registerContentObserver(uri, true, this);
                            ClientPreferences.setContentObserverRegistered(dataType.getValue(), true);
                            Logger.logDebug(TAG, "Registered BackupContentObserver for " + uri);
                        } else {
                            Logger.logDebug(TAG, "ContentObserver already registered");
                        }

                        registered = true;
                        retryCount = 0;

                        // Posts a change so items added while nothing was observing are picked up
                        // by one initial scan.
                        new Handler().post(new ChangeNotifyTask(this));
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } else {
            Logger.logDebug(TAG, "already started");
        }
    }

    /**
     * Stores the maximum media id seen by the observer.
     *
     * @param highestId the highest media id seen
     */
    protected final void setLatestId(int highestId) {
        Logger.logDebug(TAG, "set latest id for " + dataType.name() + ": " + highestId);
        // Only images and videos have a stored index; other types are ignored, so their scans
        // always start from -1.
        switch (dataType) {
        case MEDIA_IMAGE:
            ClientPreferences.setLatestImageIndex(highestId);
            break;
        case MEDIA_VIDEO:
            ClientPreferences.setLatestVideoIndex(highestId);
            break;
        default:
            // do nothing
            break;
        }
    }

    /**
     * Returns the maximum media id seen by the observer.
     *
     * @return the stored id, or -1 for content types other than images and videos.
     */
    public final int getLatestStoredId() {
        int highestId = -1;
        switch (dataType) {
        case MEDIA_IMAGE:
            highestId = ClientPreferences.getLatestImageIndex();
            break;
        case MEDIA_VIDEO:
            highestId = ClientPreferences.getLatestVideoIndex();
            break;
        default:
            // do nothing
            break;
        }

        Logger.logDebug(TAG, "latest stored id for " + dataType.name() + ": " + highestId);
        return highestId;
    }
}
