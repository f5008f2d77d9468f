/*
 * Queues thumbnail requests and runs at most five at a time. Each runs either over the network
 * through the login request manager or through a local loader for media backed up from this
 * device. requestThumbnail merges duplicate requests, puts the newest at the front of the pending
 * list and starts it if a slot is free. DownloadResponseHandler and ThumbnailLoadCallback remove
 * finished requests from the active set and call downloadNext to fill the slot. The returned id
 * lets cancel drop a queued request or detach one caller's callback from a running one.
 */
package com.telteno.mobile.sync.thumbnail;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.LocalFileDownloadRequest;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.Logger;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ThumbnailRetriever {

    private static final int MAX_SIMULTANEOUS_THUMBNAIL_DOWNLOADS = 5;

    private final List<ThumbnailRequest> pendingRequests = new ArrayList<ThumbnailRequest>();
    /**
     * Membership relies on ThumbnailRequest equality, so one entry stands for all callers of the
     * same media and variant.
     */
    final Set<ThumbnailRequest> activeRequests = new HashSet<ThumbnailRequest>();

    final ThumbnailCache resultSink;

    private final LoginRequestManager loginManager;

    /**
     * Incremented on each call, so ids start at 0 and are unique within this instance.
     */
    private long requestCounter = 0l;

    public ThumbnailRetriever(ThumbnailCache resultSink, LoginRequestManager loginManager) {
        this.resultSink = resultSink;
        this.loginManager = loginManager;
    }

    public final Object requestThumbnail(ContentMedia media, ThumbnailSpec variant, Uri targetLocation, final ThumbnailCallback callback) {
        final Long requestId = requestCounter;
        requestCounter++;

        if (media.backupInfo == null) {
            // The device info is looked up once and kept on the media for later calls.
            media.backupInfo = SyncDatabase.getDeviceByDataFolder(media.backupPath);
        }

        final ThumbnailRequest request;
        // Only requests without a variant, for media from this device, are served locally;
        // everything else is downloaded.
        if (variant == null && media.backupInfo != null && media.backupInfo.isLocalDevice()) {
            request = new CachedThumbnailRequest(targetLocation, media, variant, requestId, callback);
        } else {
            request = new ThumbnailRequest(targetLocation, media, variant, requestId, callback);
        }

        // A matching running request just gains this caller, and the request built above is
        // discarded.
        if (activeRequests.contains(request)) {
            for (ThumbnailRequest activeRequest : activeRequests) {
                if (activeRequest.equals(request)) {
                    activeRequest.addListener(requestId, callback);
                }
            }
        } else {
            // A matching queued request is replaced by the new one. The new request inherits the
            // old callbacks and so moves to the front of the queue.
            if (pendingRequests.contains(request)) {
                ThumbnailRequest copy = null;
                for (ThumbnailRequest pendingCopy : pendingRequests) {
                    if (pendingCopy.equals(request)) {
                        copy = pendingCopy;
                        break;
                    }
                }
                pendingRequests.remove(copy);
                request.addListeners(copy.listeners);
            }

            Logger.logDebug("ThumbnailRetriever", "sendRequest " + request.tempUri);

            try {
                // With a variant, the data URL gets a preview parameter; without one, the full
                // data is fetched.
                String uri = request.variant != null ? request.variant.withPreviewParam(request.media.getDataUrl())
                        : request.media.getDataUrl();
                request.download = new LocalFileDownloadRequest(uri, request.tempFile(), request);
                // Inserting at index 0, while downloadNext takes index 0, makes the queue last-in
                // first-out, so the most recently requested thumbnails start first.
                pendingRequests.add(0, request);
                if (activeRequests.size() < MAX_SIMULTANEOUS_THUMBNAIL_DOWNLOADS) {
                    downloadNext();
                }
            } catch (FileNotFoundException e) {

                Logger.logError("ThumbnailRetriever", "filenotfound " + request.tempUri);

                // Creates the missing cache folder so later requests can write there, then reports
                // this request and any callbacks it inherited as failed.
                ThumbnailCache2.ensureDirectory(request.tempFile().getParentFile());
                request.finish(resultSink, false);
            }

        }

        return requestId;
    }

    final void downloadNext() {
        Logger.logDebug("ThumbnailRetriever", "downloadNext: pending items: " + this.pendingRequests.size());
        ThumbnailRequest next = null;
        // Nothing starts when the queue is empty or all five slots are busy.
        if (!pendingRequests.isEmpty() && activeRequests.size() < MAX_SIMULTANEOUS_THUMBNAIL_DOWNLOADS) {
            next = pendingRequests.remove(0);
            activeRequests.add(next);
        }

        if (next != null) {
            if (next instanceof CachedThumbnailRequest) {
                CachedThumbnailRequest cacheReq = (CachedThumbnailRequest) next;
                cacheReq.startLoad(new ThumbnailLoadCallback(this, next));
            } else {
                // Local requests start directly; others go through the login manager with a
                // handler that completes them.
                this.loginManager.sendRequest(next.download, new DownloadResponseHandler(this, next));
            }
        } else {
            Logger.logDebug("ThumbnailRetriever", "downloadNext: no more pending downloads");
        }
    }

    /**
     * Cancels downloading process.
     *
     * @param requestId Request id for thumbnail.
     */
    public final void cancel(Long requestId) {

        for (ThumbnailRequest pending : pendingRequests) {
            if (pending.hasRequestId(requestId)) {
                // The whole request is removed only when every live callback accepts its own
                // media; otherwise it stays queued. The method returns right after the first
                // match, so the loop does not continue after a removal.
                if (pending.allowsMedia(pending.media)) {
                    pendingRequests.remove(pending);
                }
                return;
            }
        }

        for (ThumbnailRequest active : activeRequests) {
            if (active.hasRequestId(requestId)) {
                if (active.allowsMedia(active.media)) {
                    // A running request is not stopped. Only this caller's callback is detached so
                    // it is no longer notified, while the fetch continues for any other callers.
                    active.markDelivered(requestId);
                }
                return;
            }
        }
    }
}
