package com.telteno.mobile.sync.fullscreen;

import android.graphics.Bitmap;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.thumbnail.ThumbnailCallback;
import com.telteno.mobile.sync.thumbnail.ThumbnailSize;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * {@link ThumbnailCallback} that is intended for
 * {@link OriginalZoomableImage} instance. Requests the
 * original size image from the remote service.
 */
final class OriginalImageListener implements ThumbnailCallback {

    /**
     * Reference to the {@link OriginalZoomableImage} instance.
     */
    final OriginalZoomableImage image;

    /**
     * Construct a fullsize image listener.
     *
     * @param image original image reference
     */
    OriginalImageListener(OriginalZoomableImage image) {
        this.image = image;
    }

    @Override
    public final void onLoaded(ContentMedia contentMedia, Bitmap bitmap, boolean isLocal) {
        Logger.logDebug(ZoomableImage.TAG, "Original image fetched.");

        if (image.loadListener != null) {
            // Reports 100 before the image is informed, so progress ends complete.
            image.loadListener.onProgress(100);
        }

        // The fetched bitmap is not used here.
        image.fullImageLoaded = true;
        image.invalidate();
    }

    @Override
    public final void onProgress(int progress) {
        if (image.loadListener != null) {
            image.loadListener.onProgress(progress);
        }
    }

    @Override
    public final boolean isFullSize() {
        // Size is given by getSize, not the full size flag.
        return false;
    }

    @Override
    public final boolean isRemote() {
        return true;
    }

    @Override
    public final ThumbnailSize getSize() {
        return ThumbnailSize.ORIGINAL;
    }

    @Override
    public final boolean acceptsLocal(ContentMedia contentMedia) {
        // Local copies are not accepted; the original is always fetched remotely.
        return false;
    }

    @Override
    public final void onError(ContentMedia contentMedia) {
        // TODO: Naytetaan errori hollisti ja annetaan kayttajan palata? Ehka vaikka retry?
        Assert.fail("Thumbnail request was rejected.");
    }
}
