/*
 * Abstract list adapter that reads media from a CacheWindow and keeps the selection in a
 * SelectionManager. The adapter registers itself as the cache window's listener, and each refresh
 * notifies the list and, when enabled, reports the new count to its AdapterListener. Subclasses
 * fetch rows through requestMedia, which passes an AdapterItemCallback to the cache window. Once
 * the media loads, that callback calls bindMedia with the same view and position.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.Refreshable;
import com.telteno.mobile.sync.cache.SelectionManager;

import java.util.Set;

import junit.framework.Assert;

/**
 * Base adapter class for showing media in a list. Provides utility methods to help subclasses with caching
 * and selection functionality.
 */
public abstract class MediaListAdapter extends BaseAdapter implements Refreshable {
    private CacheWindow mediaSource;

    private final AdapterListener listener;
    private final SelectionManager selection;

    protected final LayoutInflater inflater;
    protected final Context context;
    /**
     * When false, onRefresh still updates the list but skips the count callback to the listener.
     */
    protected boolean notifyOnChange;

    public MediaListAdapter(final CacheWindow mediaSource, final Context context, final AdapterListener adapterListener, final SelectionManager selMan) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mediaSource = mediaSource;
        // This registration is what routes cache refreshes into onRefresh.
        this.mediaSource.setListener(this);
        this.listener = adapterListener;
        this.notifyOnChange = true;

        Assert.assertNotNull(selMan);
        this.selection = selMan;
    }

    public final CacheWindow getMediaSource() {
        return this.mediaSource;
    }

    protected abstract void bindMedia(final ContentMedia media, final View convertView, final int position);

    public final void setMediaSource(final CacheWindow mediaSource) {
        if (this.mediaSource != null) {
            // Unregisters from the old window first, so that window stops refreshing this adapter
            // after the switch.
            this.mediaSource.removeListener(this);
        }
        this.mediaSource = mediaSource;
        this.mediaSource.setListener(this);
    }

    @Override
    public int getCount() {
        return mediaSource.getCount();
    }

    @Override
    public Object getItem(final int position) {
        // Items are not exposed through getItem; callers use getMedia with the position instead.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the item id, so an id matches the same media only while the list
        // order is unchanged.
        return position;
    }

    public final ContentMedia getMedia(final int position) {
        return this.mediaSource.getMediaAt(position);
    }

    protected final void refreshCache() {
        this.mediaSource.refresh(true);
    }

    protected final ContentMedia requestMedia(final int position, final View view) {
        return this.mediaSource.getMediaAtPosition(position, new AdapterItemCallback(this, view, position));
    }
    

    public final void selectMedia(final ContentMedia media) {
        this.selection.setSelected(media, true);
    }

    /**
     * Selects the media at the adapter position only if it is a regular entry and returns true.
     * For any other entry it returns false and leaves the selection unchanged. It only sets the
     * selection to true.
     */
    public final boolean toggleSelection(final Integer adapterPos) {
        final ContentMedia media = getMedia(adapterPos.intValue());
        boolean selectionPossible = true;
        if (!media.isRegularEntry()) {
            selectionPossible = false;
        } else {
            this.selection.setSelected(media, true);
        }

        return selectionPossible;
    }
    
    public final Set queryMedia(final SQLiteDatabase readableDatabase) {
        return this.selection.getSelectedMedia(readableDatabase);
    }
    
    public final void clearSelection() {
        this.selection.clearSelections();
    }

    public final boolean isSelected(final ContentMedia media) {
        return this.selection.isSelected(media);
    }

    public final void reload() {
        this.mediaSource.requestRefresh();
    }

    public final void deleteMediaIds(final long[] deletedIds) {
        this.mediaSource.setIds(deletedIds);
    }

    /**
     * Utility method to forward onRefresh to AdapterListener
     */
    @Override
    public final void onRefresh() {
        notifyDataSetChanged();
        // The listener is optional; with none set, only the list itself is notified.
        if (this.notifyOnChange && listener != null) {
            listener.onCountChanged(getCount());
        }
    }

    /**
     * Without a listener this reports that nothing more can be loaded.
     */
    protected final boolean canLoadMore() {
        boolean canLoadMore = false;
        if (listener != null) {
            canLoadMore = listener.hasMoreItems();
        }
        return canLoadMore;
    }

    /**
     * Without a listener the adapter is reported as not busy.
     */
    protected final boolean isLoading() {
        boolean isLoading = false;
        if (listener != null) {
            isLoading = listener.isBusy();
        }
        return isLoading;
    }
}
