/*
 * Passes download events from OriginalDownloadTask to the fetch's ThumbnailCallback. Progress is
 * forwarded as a percentage. A finished download is decoded from the fetch's file by a
 * ThumbnailLoadTask marked as from the network. Both finishing and failing remove the fetch from
 * the manager's pending map.
 */
package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.sync.externalsources.DownloadListener;

final class OriginalImageListener implements DownloadListener {

    final OriginalImageFetch owner;

    OriginalImageListener(OriginalImageFetch originalImageFetch) {
        owner = originalImageFetch;
    }

    @Override
    public final void onProgress(String downloadUrl, long current, long max) {
        // Integer percent, for example 512 of 2048 bytes gives 25. If max is 0, no progress is
        // reported.
        if (max == 0) {
            return;
        }
        int progress = (int) (current * 100 /max);
        owner.callback.onProgress(progress);
    }

    @Override
    public final void onFinished() {
        ThumbnailLoadTask decoder = new ThumbnailLoadTask(owner.callback, owner.media, owner.file, true);
        decoder.executeCompat(new Void[0]);
        owner.owner.pending.remove(owner.media);
    }

    @Override
    public final void onFailed(String downloadUrl) {
        // A failure only drops the pending entry; the callback is not told.
        owner.owner.pending.remove(owner.media);
    }

}
