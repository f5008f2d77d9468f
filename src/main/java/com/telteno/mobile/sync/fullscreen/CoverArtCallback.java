/*
 * Receives cover art for the full-screen audio fragment as a remote-only thumbnail target that
 * asks for the high thumbnail size. A loaded bitmap replaces the cover image. A null bitmap or a
 * rejected fetch shows the fragment's fallback icon layout instead.
 */
package com.telteno.mobile.sync.fullscreen;

import android.graphics.Bitmap;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.thumbnail.RemoteOnlyTarget;
import com.telteno.mobile.sync.thumbnail.ThumbnailSize;
import com.telteno.mobile.sync.util.Logger;

final class CoverArtCallback extends RemoteOnlyTarget {
    final FullScreenAudioFragment fragment;

    CoverArtCallback(final FullScreenAudioFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onLoaded(final ContentMedia m, final Bitmap bitmap, final boolean fromCache) {

        // A null bitmap is handled like a failure: the icon layout is shown and the current cover
        // image is kept.
        if (bitmap == null) {
            fragment.imageIconLayout.setVisibility(View.VISIBLE);
        } else {
            // Releases any previous cover bitmap as the new one replaces it.
            fragment.recycleCoverArt();
            fragment.coverImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onProgress(final int progress) {
        // Progress is not displayed.
    }

    @Override
    public final ThumbnailSize getSize() {
        return ThumbnailSize.HIGH;
    }

    @Override
    public final void onError(final ContentMedia m) {

        Logger.logDebug(FullScreenAudioFragment.TAG, "Cover art fetch was rejected.");
        fragment.imageIconLayout.setVisibility(View.VISIBLE);
    }
}
