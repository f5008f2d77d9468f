/*
 * Loads a thumbnail through an ImageFetchManager into the request's temporary file instead of over
 * the network, passing the outcome to every registered callback and then to the listener given to
 * startLoad.
 */
package com.telteno.mobile.sync.thumbnail;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;

final class CachedThumbnailRequest extends ThumbnailRequest {

    private final ImageFetchManager loader = new ImageFetchManager();
    LoadResultListener listener;

    public CachedThumbnailRequest(Uri targetUri, ContentMedia media, ThumbnailSpec variant, long requestId, ThumbnailCallback callback) {
        super(targetUri, media, variant, requestId, callback);
    }

    /**
     * The listener must be stored before the load starts, because FanOutThumbnailListener reads it
     * when the load reports back.
     */
    public final void startLoad(LoadResultListener listener) {
        this.listener = listener;
        loader.load(tempUri, media, new FanOutThumbnailListener(this));
    }
}
