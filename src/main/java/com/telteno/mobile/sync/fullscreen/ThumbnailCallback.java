/*
 * Receives one thumbnail result for a page. The bitmap is applied only if the page still holds the
 * same media and version it was requested for, and the spinner is hidden either way.
 */
package com.telteno.mobile.sync.fullscreen;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.thumbnail.RemoteOnlyTarget;
import com.telteno.mobile.sync.thumbnail.ThumbnailSize;
import com.telteno.mobile.sync.util.Logger;

/**
 * Callback for thumbnail requests
 * 
 */
final class ThumbnailCallback extends RemoteOnlyTarget
{
    final FullScreenPage page;

    final boolean        highQuality;
    final boolean        showWhenReady;

    /**
     * The complete argument becomes highQuality, which getSize maps to HIGH or LOW.
     */
    ThumbnailCallback(FullScreenPage page, boolean complete, boolean showWhenReady)
    {
        this.page = page;
        this.highQuality = complete;
        this.showWhenReady = showWhenReady;
    }

    public final void onLoaded(ContentMedia request, Bitmap bitmap, boolean fromCache)
    {
        Logger.logDebug("FullScreenPage","Thumbnailready for page "+page.position+" HQ: "+highQuality+" show: "+showWhenReady);
        // Null bitmaps, and results that arrive after the page was rebound to another file or
        // version, are ignored.
        if (bitmap != null && page.media!=null && page.media.equals(request) && page.media.versionId == request.versionId)
        {
            // We received a thumbnail for the file
            if (showWhenReady)
            {
                page.image.setImageBitmap(bitmap);
                page.iconLayout.setVisibility(View.GONE);
            }
                // Update preview
            if (!highQuality)
            {
                // A low-quality result becomes the page's fallback bitmap, and while the page is
                // active it is also published as the shared cachedPreview.
                page.bitmap = bitmap;
                if (page.active)
                    FullScreenPage.cachedPreview = new Pair<String, Bitmap>(page.cacheKey(),page.bitmap);
            }
        }
        page.progressBar.setVisibility(View.GONE);
    }

    public final void onProgress(int progress)
    {
        page.progressBar.setVisibility(View.VISIBLE);
    }

    public final ThumbnailSize getSize()
    {
        return highQuality ? ThumbnailSize.HIGH : ThumbnailSize.LOW;
    }

    public final void onError(ContentMedia media)
    {
        // Errors are only logged; the spinner and placeholder are left as they are.
        Logger.logError("FullScreenPage", "Thumbnail request got rejected.");

    }

}
