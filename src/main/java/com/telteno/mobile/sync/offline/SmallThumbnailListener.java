package com.telteno.mobile.sync.offline;

import android.graphics.Bitmap;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.thumbnail.HighSizeTarget;
import com.telteno.mobile.sync.util.Logger;

/**
 * Receives the asynchronous small thumbnail and then starts the file download.
 */
final class SmallThumbnailListener extends HighSizeTarget
{

    final OfflineDownloadTask owner;
    final ContentMedia media;

    SmallThumbnailListener(OfflineDownloadTask pOwner, ContentMedia media)
    {
        owner = pOwner;
        this.media = media;
    }

    /** Saves the small thumbnail and starts the file download.
     * @see OfflineDownloadTask#saveThumbnail
     */
    @Override
    public final void onLoaded(final ContentMedia pCurrentMedia, Bitmap pBitmap, boolean pFromNetwork)
    {
        if (pBitmap != null)
        {
            Logger.logDebug("OfflineDownloadTask", "small thumbnail asynchronously fetched. Saving....");
            // The preview spec is the small thumbnail saved next to the file.
            owner.saveThumbnail(pBitmap, media.preview);

            // The chain continues with the file download.
            owner.startDownload();
        }
        else
        {
            // Failed to retrieve thumbnail
            Logger.logDebug("OfflineDownloadTask", "failed to get small thumbnail");
            owner.startDownload();
        }
    }

    /** Does nothing. */
    @Override
    public final void onProgress(int pProgress)
    {
    }

    /** Logs the failure and continues with the file download. */
    @Override
    public final void onError(ContentMedia pCurrentMedia)
    {
        // Logs only failures for this listener's own media.
        if (Logger.isLoggingEnabled() && pCurrentMedia.path.equals(media.path))
        {
            Logger.logDebug("OfflineDownloadTask", "failed to get small thumbnail (wasRejected)");
        }
        if (pCurrentMedia.path.equals(media.path))
        {
            owner.startDownload();
        }
    }
}
