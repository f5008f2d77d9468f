/*
 * Receives the result of one thumbnail fetch started by GridColumnAdapter and applies it to the
 * holder that asked for it. Because holders are recycled, each callback first checks that the
 * holder still shows the same path, and drops the result otherwise. It clears the holder's
 * thumbnailRequest so that a later bind can request the image again.
 */
package com.telteno.mobile.sync;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.thumbnail.OriginalSizeTarget;
import com.telteno.mobile.sync.util.Logger;

final class ThumbnailCallback extends OriginalSizeTarget {
    final GridColumnAdapter adapter;
    final GridColumnViewHolder column;
    final ContentMedia media;

    ThumbnailCallback(GridColumnAdapter adapter, GridColumnViewHolder column, ContentMedia media) {
        this.adapter = adapter;
        this.column = column;
        this.media = media;
    }

    @Override
    public final void onLoaded(ContentMedia media, Bitmap bitmap, boolean animate) {

        // The path passed in here, not the stored media, is compared with the holder's current
        // path.
        boolean isInView = media.path.equals(column.boundPath);

        if (isInView) {
            column.thumbnailRequest = null;

            // A null bitmap leaves the placeholder and thumbnailLoaded unchanged, and the overlay
            // is cleared below.
            if (bitmap != null) {
                column.imageView.setImageBitmap(bitmap);

                column.thumbnailLoaded = true;

                if (adapter.labelsAlwaysVisible || media.type == ContentType.MEDIA_AUDIO) {
                    column.fileNameView.setVisibility(View.VISIBLE);
                } else {
                    column.fileNameView.setVisibility(View.GONE);
                }

                // loadThumbnail sets this only when a fetch was started, so cached images never
                // fade in.
                if (column.animateOnLoad) {

                    Animation anim = AnimationUtils.loadAnimation(adapter.context, R.anim.grid_item_anim_fade);
                    column.imageView.setAnimation(anim);
                    anim.start();
                }
            }

            adapter.updateOverlayIcon(this.media, column, bitmap != null);
        } else {
            Logger.logDebug("GridDatabaseAdapter", "thumbnailReady but file not in view anymore");
        }
    }

    @Override
    public final void onProgress(int progress) {
    }

    @Override
    public final void onError(ContentMedia media) {

        boolean isInView = media.path.equals(column.boundPath);
        if (isInView) {
            column.thumbnailRequest = null;
            // With thumbnailLoaded false and no request, the next bind of the same item passes the
            // retry check in bindColumn and fetches again.
            column.thumbnailLoaded = false;
            adapter.updateOverlayIcon(this.media, column, true);
        }
    }
}
