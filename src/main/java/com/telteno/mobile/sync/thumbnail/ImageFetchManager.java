/*
 * Tracks in-flight original image fetches, keyed by media. load creates an OriginalImageFetch,
 * records it in pending and starts it. The fetch, or its OriginalImageListener, removes the entry
 * again when the download URL lookup fails, is cancelled or the download ends. cancelAll takes
 * every recorded fetch out of the map and cancels it.
 */
package com.telteno.mobile.sync.thumbnail;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ImageFetchManager {
    static final String logTag = ImageFetchManager.class.getSimpleName();
    final HashMap<ContentMedia, OriginalImageFetch> pending = new HashMap<ContentMedia, OriginalImageFetch>();

    public final void load(Uri cachedFilePath, ContentMedia media, ThumbnailCallback callback) {
        OriginalImageFetch originalFetch = new OriginalImageFetch(this, cachedFilePath, media, callback);
        // Recorded before start, so any removal the fetch triggers comes after the entry exists.
        pending.put(media, originalFetch);
        originalFetch.start();
    }

    public final void cancelAll() {
        // iterate over a copy, entries are removed from the map inside the loop.
        for (Map.Entry<ContentMedia, OriginalImageFetch> entry : new HashMap<ContentMedia, OriginalImageFetch>(pending).entrySet()) {
            ContentMedia media = entry.getKey();
            Logger.logDebug(logTag, "Cancel original image fetch for: " + media.path);
            OriginalImageFetch task = pending.remove(media);
            if (task != null) {
                task.cancel();
            }
        }
    }
}
