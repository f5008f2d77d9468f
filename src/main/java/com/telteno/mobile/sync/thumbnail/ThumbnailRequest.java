/*
 * Describes one thumbnail fetch for a media item and an optional variant, shared by every caller
 * who asked for the same thing. Callers are kept as request-id and callback pairs, and progress
 * and results go only to pairs whose callback is still set. Data is written to a temporary file
 * next to the target; finish either renames it into place or deletes it, then reports to the
 * thumbnail cache. equals and hashCode treat requests with the same media hash key and variant as
 * equal, which is how the retriever merges duplicates.
 */
package com.telteno.mobile.sync.thumbnail;

import android.net.Uri;
import android.util.Pair;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.LocalFileDownloadRequest;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ThumbnailRequest implements ProgressListener {
    private final Uri targetUri;
    protected final Uri tempUri;
    protected final ContentMedia media;
    protected final ThumbnailSpec variant;


    LocalFileDownloadRequest download;
    /**
     * A null callback marks an id that is still registered but is no longer notified.
     */
    protected final List<Pair<Long, ThumbnailCallback>> listeners = new ArrayList<Pair<Long, ThumbnailCallback>>();

    public ThumbnailRequest(Uri targetUri, ContentMedia media, ThumbnailSpec variant, long requestId, ThumbnailCallback callback) {
        this.targetUri = targetUri;
        // The temporary path is the target path with ".tmp" appended, so a partial file never sits
        // under the target name; for example, /cache/a.jpg becomes /cache/a.jpg.tmp.
        this.tempUri = Uri.parse(this.targetUri.getPath() + ".tmp");
        this.media = media;
        this.variant = variant;
        this.listeners.add(new Pair<Long, ThumbnailCallback>(requestId, callback));
    }

    @Override
    public final void onProgress(long transferred, long total) {
        // Stays -1 when the total is zero or negative, telling callbacks that progress is unknown.
        int amount = -1;

        if (!(total < 1)) {
            // Multiplying in long before dividing keeps large byte counts from overflowing and
            // avoids early truncation. For example, 512 of 2048 bytes gives 100*512/2048 = 25.
            amount = (int) (100l * transferred / total);
        }

        for (Pair<Long, ThumbnailCallback> listener : listeners) {
            if (listener.second != null) {
                listener.second.onProgress(amount);
            }
        }
    }

    public final File tempFile() {
        return new File(tempUri.getPath());
    }

    /**
     * Returns true only when every live callback accepts the given media. Detached callbacks are
     * ignored, and a list with none live gives true.
     */
    public final boolean allowsMedia(ContentMedia media1) {
        for (Pair<Long, ThumbnailCallback> listener : listeners) {
            if (listener.second != null) {
                if (!listener.second.acceptsLocal(media1)) {
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean hasRequestId(Long requestId) {
        for (Pair<Long, ThumbnailCallback> listener : listeners) {
            if (listener.first.equals(requestId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the request id registered but detaches its callback.
     */
    public final void markDelivered(Long requestId) {
        // Only the first pair with this id is replaced, and the replacement moves to the end of
        // the list.
        Pair<Long, ThumbnailCallback> copy = null;
        for (Pair<Long, ThumbnailCallback> listener : listeners) {
            if (listener.first.equals(requestId)) {
                copy = listener;
                break;
            }
        }
        if (copy != null) {
            listeners.remove(copy);
            listeners.add(new Pair<Long, ThumbnailCallback>(requestId, null));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the classes are compared, a CachedThumbnailRequest never equals a plain
        // ThumbnailRequest for the same media.
        if (o == null || getClass() != o.getClass()) return false;

        ThumbnailRequest that = (ThumbnailRequest) o;

        if (this.media.hashKey.equals(that.media.hashKey)) {
            return this.variant == null && that.variant == null
                    || this.variant != null && that.variant != null && this.variant.equals(that.variant);
        }

        return false;
    }

    public final void addListener(Long requestId, ThumbnailCallback callback) {
        this.listeners.add(new Pair<Long, ThumbnailCallback>(requestId, callback));
    }

    public final void addListeners(List<Pair<Long, ThumbnailCallback>> listeners1) {
        this.listeners.addAll(listeners1);
    }

    @Override
    public int hashCode() {
        // Hashing the variant alone, or the hash key when there is no variant, stays consistent
        // with equals because equal requests share both values.
        return this.variant != null ? this.variant.hashCode() : this.media.hashKey.hashCode();
    }

    /**
     * Renames the temporary file to the target file name and notifies the thumbnail cache about the finished download. The result is
     * reported as failed if renaming fails.
     *
     * @param cache local thumbnail cache
     * @param successful true if request was successful, otherwise false
     */
    public final void finish(ThumbnailCache cache, boolean successful) {
        File file = new File(targetUri.getPath());
        File temp = new File(tempUri.getPath());
        // The temporary file is deleted on failure so that a later request starts fresh.
        if (!successful) {
            temp.delete();
        } else if (!temp.renameTo(file)) {
            Logger.logError("TAG", "Renaming finished file failed.");
            temp.delete();
            successful = false;
        }

        // The set drops duplicate callbacks, so a callback registered under several ids is passed
        // once, and detached ones are left out.
        Set<ThumbnailCallback> callbacks = new HashSet<ThumbnailCallback>();

        for (Pair<Long, ThumbnailCallback> listener : listeners) {
            if (listener.second != null) {
                callbacks.add(listener.second);
            }
        }

        cache.onDownloadComplete(media, variant, file, successful, callbacks);
    }
}
