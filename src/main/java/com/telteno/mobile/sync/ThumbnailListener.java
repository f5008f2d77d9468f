/*
 * Callbacks for a changed item position and for cleared thumbnails.
 */
package com.telteno.mobile.sync;

public interface ThumbnailListener {

    void onItemChanged(int position);

    void onThumbnailsCleared();
}
