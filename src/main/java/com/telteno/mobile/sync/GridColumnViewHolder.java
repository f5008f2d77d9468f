/*
 * Caches the child views of one grid cell and the state that GridColumnAdapter and
 * ThumbnailCallback use to tell which item the cell shows and whether its thumbnail is loaded or
 * still being fetched. The four status-icon slots are filled in order from slot zero by
 * addStatusIcon and reset by clearStatusIcons, which must run before each new set.
 */
package com.telteno.mobile.sync;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.util.AnimationUtils2;

final class GridColumnViewHolder {
    boolean animateOnLoad;
    /**
     * Handle returned by ThumbnailCache.fetch; it is non-null while a fetch for this cell is in
     * flight.
     */
    protected Object thumbnailRequest;
    protected String boundPath;
    protected long mediaId;
    protected boolean thumbnailLoaded;
    protected int boundPosition;
    final TextView fileNameView;
    final ImageView imageView;
    final ImageView overlayView;
    final ImageView checkboxView;
    final ImageView selectedOverlayView;
    final View fadeView;
    private final ImageView statusIcons[];
    private int statusIconCount;

    GridColumnViewHolder(View view, byte v) {
        this(view);
    }

    private GridColumnViewHolder(View view) {
        // bindColumn compares the first item it binds against this empty path and zero id.
        boundPath = "";
        mediaId = 0L;
        thumbnailLoaded = false;
        boundPosition = 0;
        // Four slots, matching the four status-icon views looked up below.
        statusIcons = new ImageView[4];
        statusIconCount = 0;
        animateOnLoad = false;
        thumbnailRequest = null;
        overlayView = (ImageView) view.findViewById(R.id.gridColumnImageOverlay);
        fadeView = view.findViewById(R.id.gridColumnFade);
        imageView = (ImageView) view.findViewById(R.id.gridColumnImage);
        fileNameView = (TextView) view.findViewById(R.id.gridColumnFileName);
        checkboxView = (ImageView) view.findViewById(R.id.gridColumnImageSelectedCheckbox);
        selectedOverlayView = (ImageView) view.findViewById(R.id.gridColumnImageSelectedOverlay);
        statusIcons[0] = (ImageView) view.findViewById(R.id.grid_status_icon_1);
        statusIcons[1] = (ImageView) view.findViewById(R.id.grid_status_icon_2);
        statusIcons[2] = (ImageView) view.findViewById(R.id.grid_status_icon_3);
        statusIcons[3] = (ImageView) view.findViewById(R.id.grid_status_icon_4);
    }

    public final void clearStatusIcons() {
        statusIconCount = 0;
        int k = 0;
        for (int l = statusIcons.length; k < l; k++) {
            ImageView imageview = statusIcons[k];
            imageview.clearAnimation();
            imageview.setImageDrawable(null);
            // INVISIBLE rather than GONE keeps each slot's space in the layout.
            imageview.setVisibility(View.INVISIBLE);
        }

    }

    public final void addStatusIcon(int iconResource, boolean animateIn) {
        // Writes the next free slot; a fifth call without clearStatusIcons would index past the
        // array and throw ArrayIndexOutOfBoundsException.
        statusIcons[statusIconCount].setVisibility(View.VISIBLE);
        statusIcons[statusIconCount].setImageResource(iconResource);
        if (animateIn) {
            AnimationUtils2.startAnimation(statusIcons[statusIconCount]);
        } else {
            statusIcons[statusIconCount].clearAnimation();
        }
        statusIconCount++;
    }
}
