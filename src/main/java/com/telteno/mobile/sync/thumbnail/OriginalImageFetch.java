/*
 * Fetches the full original of one media item into a local file for ImageFetchManager. When
 * media.parentPath is empty, it first sends a metadata request to the backend, takes the
 * parentPath of the returned media as the download URL and stores it in media.parentPath. An
 * OriginalDownloadTask then writes the download to the file and reports through an
 * OriginalImageListener. A failed or cancelled metadata result removes this fetch from the owner's
 * pending map.
 */
package com.telteno.mobile.sync.thumbnail;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.contentops.MetadataFetchRequest;
import com.telteno.mobile.backend.fsio.contentops.MetadataOperationProvider;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.externalsources.OriginalDownloadTask;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;

final class OriginalImageFetch implements RequestCallback {
    private MetadataFetchRequest downloadUrlRequest;
    private OriginalDownloadTask originalTask;
    /**
     * Set by cancel; checked when the metadata response arrives and before the download starts, so
     * a response that arrives after cancel starts nothing.
     */
    private boolean cancelled;
    final ContentMedia media;
    final ThumbnailCallback callback;
    final ImageFetchManager owner;
    final File file;


    public OriginalImageFetch(ImageFetchManager imageFetchManager, Uri cachedFilePath, ContentMedia media, ThumbnailCallback callback) {
        owner = imageFetchManager;
        cancelled = false;
        file = new File(cachedFilePath.getPath());
        this.media = media;
        this.callback = callback;
    }

    /**
     * Cancels whichever step has begun; a null field means that step has not started, and the flag
     * stops steps that would begin later.
     */
    public final void cancel() {
        cancelled = true;
        if (downloadUrlRequest != null) {
            ((SyncApplication) SyncApplication.getAppContext()).getBackendApi().cancelRequest(downloadUrlRequest);
        }
        if (originalTask != null) {
            originalTask.cancel(true);
        }
    }

    public final void start() {
        // parentPath is the value handed to the download task as its URL; when it is empty, it
        // must first be fetched from the backend.
        if (FileUtils.isEmpty(media.parentPath)) {
            Logger.logDebug(ImageFetchManager.logTag, "Get download_url for: " + media.path);
            MetadataOperationProvider downloadUrlOp = new MetadataOperationProvider(media.path, false, true);
            downloadUrlRequest = new MetadataFetchRequest(downloadUrlOp);
            ((SyncApplication) SyncApplication.getAppContext()).getBackendApi().sendRequest(downloadUrlRequest, this);
        }
        else {
            fetchOriginal();
        }
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        if (cancelled) {
            Logger.logDebug(ImageFetchManager.logTag, "Request was cancelled for: " + media.path);
            owner.pending.remove(media);
        }
        else if (request.isSuccessful()) {
            // The request carries a single operation, so its response is at index 0.
            BatchOperationResponse response = downloadUrlRequest.getOperation(0).getResponse();
            if (response != null && response.isSuccess()) {
                ContentMedia downloadUrlMedia = (ContentMedia) response.getUserData();
                String newDownloadUrl = downloadUrlMedia.parentPath;
                if (!FileUtils.isEmpty(newDownloadUrl)) {
                    // Written into the shared media object, so this and later fetches of it use
                    // the URL without another request.
                    media.parentPath = newDownloadUrl;
                    fetchOriginal();
                }
                else {
                    Logger.logDebug(ImageFetchManager.logTag, "File has no download_url: " + media.path);
                    owner.pending.remove(media);
                }
            }
            else {
                Logger.logDebug(ImageFetchManager.logTag, "Download_url response set as failed for: " + media.path);
                owner.pending.remove(media);
            }
        }
        else {
            // None of the failure paths notify the callback; the fetch just ends.
            Logger.logDebug(ImageFetchManager.logTag, "Download_url request failed for: " + media.path);
            owner.pending.remove(media);
        }
    }

    private void fetchOriginal() {
        if (!cancelled) {
            Logger.logDebug(ImageFetchManager.logTag, "Get original image of: " + media.path);
            originalTask = new OriginalDownloadTask(media, file.getAbsolutePath(), new OriginalImageListener(this));
            originalTask.execute(new String[]{media.parentPath});
        }
    }
}
