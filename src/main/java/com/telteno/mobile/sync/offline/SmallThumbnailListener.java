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

            // When the bitmap is null the chain stops, so the file is not downloaded on this
            // attempt.
            owner.startDownload();
        }
        else
        {
            // Failed to retrieve thumbnail
            Logger.logDebug("OfflineDownloadTask", "failed to get small thumbnail");

        }
    }

    /** Does nothing. */
    @Override
    public final void onProgress(int pProgress)
    {
    }

    /** Only logs the failure. */
    @Override
    public final void onError(ContentMedia pCurrentMedia)
    {
        // Logs only failures for this listener's own media.
        if (Logger.isLoggingEnabled() && pCurrentMedia.path.equals(media.path))
        {
            Logger.logDebug("OfflineDownloadTask", "failed to get small thumbnail (wasRejected)");
        }
    }
}
