/*
 * Downloads one media item into a target folder. start picks a free file name and streams into a
 * temporary .download file. The request type depends on whether the media is available offline,
 * and DownloadCompletionListener receives the result. Progress goes to the service's download
 * tracker. Tasks with equal media are equal and hash alike, so list operations such as removeAll
 * on paused tasks match by media.
 */
package com.telteno.mobile.sync.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ExternalFileDownloadRequest;
import com.telteno.mobile.backend.fsio.LocalFileDownloadRequest;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.UrlRequest;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The task of downloading a file into a local folder.
 * 
 */
public class FileDownloadTask extends FileTransfer {
    
    protected final ContentMedia media;
    private final boolean overwrite;
    protected final boolean scanMedia;
    /**
     * Bound to the Looper of the thread that constructs the task; pause removes any pending
     * retryTask from it.
     */
    final Handler handler2;
    final Runnable retryTask;
    File downloadFile;
    File tempFile;
    int attempts;
    
    public FileDownloadTask(ContentMedia media, Uri contentUri,
            String targetFolder,
            boolean overwrite,
            boolean scanMedia) {
        super(contentUri, targetFolder);
        this.media = media;
        this.overwrite = overwrite;
        this.scanMedia = scanMedia;
        this.handler2 = new Handler();
        this.retryTask = new DownloadRetryRunnable(this);
    }
    
    @Override
    public int hashCode() {
        return media.hashCode();
    }
    
    @Override
    public final String getFileName() {
        return media.displayName;
    }
    
    @Override
    public void start(LoginRequestManager requestManager, Context context) {
        try {
            // Only the last name component of displayName is used, so directory parts in the
            // display name are dropped.
            File targetFile = new File(remotePath, 
                    new File(media.displayName).getName());
            String targetPath = FileUtils.removeExtension(targetFile.getPath());
                    
            // Without overwrite, an existing name gets a numeric suffix. For a base path P and
            // extension e, the task tries P(1).e, P(2).e and so on until a name is free. A file
            // without an extension gets P(1).
            if (targetFile.exists() && !overwrite) {
                String fileExtension = FileUtils.getExtension(targetFile.getPath());
                if (fileExtension.length() > 0) {
                    fileExtension = "." + fileExtension;
                }
                // Download as target(n).ext.
                int n = 1;
                do {
                    targetFile = new File(targetPath + "(" + String.valueOf(n++) +
                            ")" + fileExtension);
                } while (targetFile.exists());
            }
            downloadFile = targetFile;
            
            // Download as a temp file
            targetPath = targetPath + "-" + Long.toString(System.currentTimeMillis()) +
                    ".download";
            tempFile = new File(targetPath);
            getState().setCurrentFile(SyncState.DOWNLOADING_FILES, downloadFile.getName(), 0.f);
            
            DownloadProgressListener listener = new DownloadProgressListener(this);

            UrlRequest request;
            // Offline-available media is fetched by ExternalFileDownloadRequest from the media
            // itself; other media downloads from its data URL.
            if (ActivityHelper.isAvailableOffline(media)) {
                request = new ExternalFileDownloadRequest(
                        tempFile,
                        media,
                        listener);
            } else {
                request = new LocalFileDownloadRequest(
                        media.getDataUrl(),
                        tempFile,
                        listener);
            }
            
            DownloadCompletionListener callback = 
                    new DownloadCompletionListener(this, context);
            requestManager.sendRequest(request, callback);
            this.task = request;
            
        } catch (IOException e) {
            Logger.logDebug("FileDownloadTask", e.getMessage() + " for " + media.title);
            // A FileNotFoundException is replaced by one carrying the localized could-not-create
            // message before onError; other IOExceptions pass through unchanged.
            if (e instanceof FileNotFoundException) {
                String msg = context.getString(R.string.ERROR_FILE_CANNOT_BE_CREATED);
                IOException excp = new FileNotFoundException(msg);
                onError(excp);
            } else {
                onError(e);
            }
        }
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            result = media.equals(((FileDownloadTask) o).media);
        }
        return result;
    }

    @Override
    protected ProgressTracker getState() {
        return FileTransferService.getDownloadQueue();
    }

    @Override
    protected final SyncState getStatus() {
        return SyncState.DOWNLOADING_FILES;
    }

    @Override
    public final void pause(LoginRequestManager loginManager) {
        // Removing the pending retry first keeps a scheduled retry from re-queuing the task after
        // it is paused.
        if (handler2 != null && retryTask != null) {
            handler2.removeCallbacks(retryTask);
        }
        super.pause(loginManager);
    }
}
