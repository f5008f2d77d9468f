package com.telteno.mobile.sync.offline;

import android.graphics.Bitmap;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.thumbnail.HighSizeTarget;
import com.telteno.mobile.sync.util.Logger;

/**
 * Receives the asynchronous large thumbnail for one offline download and continues the thumbnail
 * chain.
 */
final class LargeThumbnailListener extends HighSizeTarget
{

    final OfflineDownloadTask owner;
    final ContentMedia media;

    LargeThumbnailListener(OfflineDownloadTask pOwner, ContentMedia media)
    {
        owner = pOwner;
        this.media = media;
    }

    /** Saves the large thumbnail and continues with the small one.
     * @see OfflineDownloadTask#saveThumbnail
     */
    @Override
    public final void onLoaded(final ContentMedia pCurrentMedia, Bitmap pBitmap, boolean pFromNetwork)
    {
        if (pBitmap != null)
        {
            Logger.logDebug("OfflineDownloadTask", "large thumbnail asynchronously fetched. Saving....");
            // The thumbnail is saved under the spec stored at construction, not the one of the
            // media in the callback.
            owner.saveThumbnail(pBitmap, media.thumbnail);

            // The chain continues with the small thumbnail.
            owner.retrieveSmallThumbnail(media);
        }
        else
        {
            // Failed to retrieve thumbnail
            Logger.logDebug("OfflineDownloadTask", "failed to get large thumbnail");
            owner.retrieveSmallThumbnail(media);
        }
    }

    /** Does nothing. */
    @Override
    public final void onProgress(int pProgress)
    {
    }

    /** Logs the failure and continues with the small thumbnail. */
    @Override
    public final void onError(ContentMedia pCurrentMedia)
    {
        // Only failures for this listener's own media are logged; the path comparison avoids
        // reporting other items.
        if (Logger.isLoggingEnabled() && pCurrentMedia.path.equals(media.path))
        {
            Logger.logDebug("OfflineDownloadTask", "failed to get large thumbnail (wasRejected)");
        }
        if (pCurrentMedia.path.equals(media.path))
        {
            owner.retrieveSmallThumbnail(media);
        }
    }
}
