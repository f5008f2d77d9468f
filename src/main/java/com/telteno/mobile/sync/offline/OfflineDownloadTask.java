package com.telteno.mobile.sync.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.filetransfer.FileDownloadTask;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.thumbnail.ThumbnailCache;
import com.telteno.mobile.sync.util.IoUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Class used by OfflineService to download the offline marked files. The
 * thumbnails of the file are saved to the offline folder before the file
 * itself is downloaded.
 * 
 * @see OfflineService
 */
public final class OfflineDownloadTask extends FileDownloadTask {
    /** Backend API used for the download. */
    private LoginRequestManager session;
    
    /** Stores the context since it is needed for starting the download. */
    private Context context;

    /** Set to true when a thumbnail could not be saved to the offline folder. */
    private boolean storageFull = false;
    
    /** Cache for reading the thumbnails for storing to the offline folder. */
    private final ThumbnailCache thumbnailCache;
    
    /** Location where the task downloads the file. Set in {@link #OfflineDownloadTask(ContentMedia, Uri, String, ThumbnailCache)} */
    private final String offlineFolder;

    /**
     *  Constructs OfflineDownloadTask.
     * 
     * @param media
     *            Content to be downloaded.
     * @param uri
     *            Uri of the content.
     * @param pDestination
     *            Offline download path is full path to the folder where to save the content.
     */
    public OfflineDownloadTask(ContentMedia media, Uri uri, String pDestination, ThumbnailCache pThumbnailCache) {
        // The two flags are passed through to FileDownloadTask unchanged for offline downloads.
        super(media, uri, pDestination, true, false);
        thumbnailCache = pThumbnailCache;
        offlineFolder = pDestination;
    }

    /** Starts download of thumbnails after storing the session and updating the progress tracker with
     * name of the file.
     */
    @Override
    public final void start(final LoginRequestManager loginManager, Context context) {

        session = loginManager;
        this.context = context;
        
        // The offline tracker is static and shared, so the UI shows this file at 0 progress until
        // bytes arrive.
        OfflineService.getProgress().setCurrentFile(SyncState.DOWNLOADING_FILES, media.displayName, 0f);
        
        // Without previews the file download starts directly
        if(!media.hasPreviewImages())
        {
            startDownload();
        }
        else
        {
            ContentMedia target = media;
            Logger.logDebug("OfflineDownloadTask", "retrieveLargeThumbnail");
            // A null result means the thumbnail arrives later through LargeThumbnailListener,
            // which continues the chain; a bitmap returned here is saved right away.
            Bitmap synchThumbnail = thumbnailCache.loadCached(target, target.thumbnail, new LargeThumbnailListener(this, target), true);
            if(synchThumbnail != null)
            {
                Logger.logDebug("OfflineDownloadTask", "large thumbnail synchronously retrieved. Saving....");
                saveThumbnail(synchThumbnail, target.thumbnail);
                // Large thumbnail, then small, then the file: each step starts the next one,
                // either right here or from its listener.
                retrieveSmallThumbnail(target);
            }
        }
    }

    /** Retrieves the small thumbnail and starts the download once it is saved.
     * 
     * @see #startDownload()
     * @see #saveThumbnail(Bitmap, ThumbnailSpec)
     */
    void retrieveSmallThumbnail(ContentMedia target)
    {
        Logger.logDebug("OfflineDownloadTask", "retrieveSmallThumbnail");
        // Same rule as the large thumbnail: a null result leaves the next step to
        // SmallThumbnailListener.
        Bitmap synchThumbnail = thumbnailCache.loadCached(target, target.preview, new SmallThumbnailListener(this, target), true);
        if(synchThumbnail != null)
        {
            Logger.logDebug("OfflineDownloadTask", "small thumbnail synchronously retrieved. Saving....");
            saveThumbnail(synchThumbnail, target.preview);
            startDownload();
        }
    }
    
    /** Saves the thumbnail as JPEG to the offline folder.
     * @param bitmap Bitmap to save.
     * @see #startDownload()
     */
    void saveThumbnail(Bitmap bitmap, ThumbnailSpec thumbSpec)
    {
        FileOutputStream fOut = null;
        String name = thumbSpec.toKey();
        File aFile = new File(offlineFolder, name);
        try {
            fOut = new FileOutputStream(aFile);
            // Quality 85 on the 0 to 100 JPEG scale. The compress result is not checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            Logger.logDebug("OfflineDownloadTask", "thumbnail saved to offline: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        } catch (FileNotFoundException e) {
            // Failing to open the file is taken as full storage, which stops the download in
            // startDownload.
            storageFull = true;
        } finally {
            IoUtils.closeQuietly(fOut);
        }
    }
    
    /** If not already cancelled, then starts to download the content.
     */
    final void startDownload()
    {
        // Checked because the thumbnail callbacks can arrive after the task was paused by a
        // cancel.
        if(paused)
        {
            Logger.logDebug("OfflineDownloadTask", "Cancelled. Skip file download.");
        }
        else
        {
            // If storage full then not starting downloading, because we can't store the file.
            if(storageFull)
            {
                String msg = context.getString(R.string.ERROR_UNABLE_TO_LOAD_NOT_ENOUGH_SPACE);
                // Reported through the normal error path, so the listener sees this as a failed
                // transfer.
                onError(new FileNotFoundException(msg));
            }
            else
            {
                Logger.logDebug("OfflineDownloadTask", "Starting to download file");
                // The session and context stored in start are used, so start must have run first.
                super.start(session, context);
            }
        }
    }
    
    public final ContentMedia getMedia()
    {
        return media;
    }
    
    /**
     * The offline processing uses an offline tracker instead of the default
     * tracker.
     * @return ProgressTracker The offlines tracker.
     */
    @Override
    protected final ProgressTracker getState()
    {
        // Progress from the base class goes to the shared offline tracker instead of the default
        // one.
        return OfflineService.getProgress();
    }
        
}
