/*
 * Presents a CachedThumbnailRequest's list of callbacks as one ThumbnailCallback. Events go to
 * each non-null callback, and queries are combined across them. The final outcome is also passed
 * to the request's LoadResultListener, which lets the retriever finish the request. Null callbacks
 * are the ones detached by markDelivered and are skipped everywhere.
 */
package com.telteno.mobile.sync.thumbnail;

import android.graphics.Bitmap;
import android.util.Pair;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.Logger;

final class FanOutThumbnailListener implements ThumbnailCallback {
    final CachedThumbnailRequest request;

    FanOutThumbnailListener(CachedThumbnailRequest cachedThumbnailRequest) {
        this.request = cachedThumbnailRequest;
    }

    @Override
    public final void onLoaded(ContentMedia media, Bitmap made, boolean isLocal) {
        for (Pair<Long, ThumbnailCallback> pair : request.listeners) {
            if (pair.second != null) {
                pair.second.onLoaded(media, made, isLocal);
            }
        }
        // Success is judged only by whether a bitmap arrived, so a null bitmap finishes the
        // request as failed even after the callbacks were notified.
        this.request.listener.onLoaded(made != null);
    }

    @Override
    public final void onProgress(int percent) {
        for (Pair<Long, ThumbnailCallback> pair : request.listeners) {
            if (pair.second != null) {
                pair.second.onProgress(percent);
            }
        }
    }

    @Override
    public final boolean isFullSize() {
        // Becomes true as soon as any live callback answers true, and stops there. With no live
        // callbacks the answer is false. isRemote and acceptsLocal follow the same pattern.
        boolean result = false;
        for (Pair<Long, ThumbnailCallback> pair : request.listeners) {
            if (pair.second == null) continue;
            result = pair.second.isFullSize();
            if (result) break;
        }
        return result;
    }

    @Override
    public final boolean isRemote() {
        boolean result = false;
        for (Pair<Long, ThumbnailCallback> pair : request.listeners) {
            if (pair.second == null) continue;
            result = pair.second.isRemote();
            if (result) break;
        }
        return result;
    }
    @Override
    public final ThumbnailSize getSize() {
        // Starts from LOW and is combined through max with each live callback's size, so one load
        // serves the most demanding caller.
        ThumbnailSize size = ThumbnailSize.LOW;
        for (Pair<Long, ThumbnailCallback> pair : request.listeners) {
            if (pair.second != null) {
                size = size.max(pair.second.getSize());
            }
        }
        return size;
    }
    @Override
    public final boolean acceptsLocal(ContentMedia media) {
        boolean result = false;
        for (Pair<Long, ThumbnailCallback> pair : request.listeners) {
            if (pair.second == null) continue;
            result = pair.second.acceptsLocal(media);
            if (result) break;
        }
        return result;
    }
    @Override
    public final void onError(ContentMedia media) {
        Logger.logError("ThumbnailRetriever", "Thumbnail req for " + media.path + " was rejected.");
        // The callbacks are not called here, and the rejection is passed on only through the
        // LoadResultListener as a failure.
        request.listener.onLoaded(false);
    }
}
