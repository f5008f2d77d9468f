/*
 * Contract between image loaders and their consumers: isRemote, isFullSize and getSize steer how
 * ThumbnailLoadTask decodes and caches, while onLoaded, onProgress and onError deliver results.
 */
package com.telteno.mobile.sync.thumbnail;

import android.graphics.Bitmap;

import com.telteno.mobile.backend.fsio.ContentMedia;

public interface ThumbnailCallback
{
    boolean acceptsLocal(final ContentMedia target);

    boolean isRemote();

    boolean isFullSize();

    void onLoaded(final ContentMedia target, final Bitmap bitmap, final boolean fromNetwork);

    void onProgress(final int percent);

    void onError(final ContentMedia target);

    ThumbnailSize getSize();
}
