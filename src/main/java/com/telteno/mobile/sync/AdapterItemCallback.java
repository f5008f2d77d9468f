package com.telteno.mobile.sync;

import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.MediaLoadListener;

/**
 * Holds the view and position that were requested, so late-loading media is bound back into the
 * same view.
 */
final class AdapterItemCallback implements MediaLoadListener {

    final View view;

    final int position;
    final MediaListAdapter adapter;

    /**
     * Creates a new callback object with the specified view and position.
     * 
     * @param toUpdate
     *            adapter that binds the loaded media
     * @param targetView
     *            associated view
     * @param itemAdapterPos
     *            associated item position
     */
    AdapterItemCallback(final MediaListAdapter toUpdate, final View targetView, final int itemAdapterPos) {
        this.adapter = toUpdate;
        this.view = targetView;
        this.position = itemAdapterPos;
    }

    @Override
    public final void onMediaLoaded(final ContentMedia media) {
        // The view may have been recycled for another row by now; bindMedia receives the position
        // captured at request time.
        this.adapter.bindMedia(media, this.view, this.position);
    }
}
