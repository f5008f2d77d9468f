/*
 * Holds one grid section's adapter plus display state: an optional manual count, expand, pinned
 * and dirty flags, a file type filter and a key. Most calls pass through to the adapter's media
 * source, with the filter and pinned flags choosing its page index. Equality and hashing use only
 * the key.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.FileTypeFilterOption;
import com.telteno.mobile.sync.GridColumnAdapter;

/*
 * Grid container - manages actual grid adapter instances
 */
public final class GroupSection {
    private GridColumnAdapter adapter;
    /**
     * Integer.MIN_VALUE means no manual count, so getCount falls back to the adapter's count.
     */
    private int count = Integer.MIN_VALUE;
    private boolean expandable = true;
    private boolean hasMore = true;
    private boolean dirty = true;
    private boolean pinned = false;
    private FileTypeFilterOption filter;
    private boolean showHeader = true;
    private String key;

    @Override
    public boolean equals(final Object o) {
        // A section with a null key equals nothing, not even itself, so GroupProvider's contains
        // check never matches it.
        return o instanceof GroupSection && (key != null)
                ? key.equals(((GroupSection) o).key) : false;
    }

    @Override
    public int hashCode() {
        return (key != null) ? key.hashCode() : 0;
    }

    public void setKey(final String key) {
        // Only the first non-null key is kept, which keeps the hash stable once set.
        if (this.key == null) {
            this.key = key;
        }
    }

    public String getKey() {
        return key;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public int getCount() {
        // Without a manual count, the adapter must already be set.
        return (count > Integer.MIN_VALUE) ? count : adapter.getCount();
    }

    public void setFilter(final FileTypeFilterOption filter) {
        this.filter = filter;
    }

    public FileTypeFilterOption getFilter() {
        return filter;
    }

    public boolean hasFilter() {
        return filter != null;
    }

    public void collapse() {
        expandable = false;
    }

    public boolean isExpandable() {
        return expandable || hasFilter();
    }

    public void setAdapter(final GridColumnAdapter adapter) {
        this.adapter = adapter;
        // A filtered section starts at page index 14. Others start at -1 unless pinned, in which
        // case the source's index is left untouched.
        if (hasFilter()) {
            this.adapter.getMediaSource().setPageIndex(14);
        } else if (!pinned) {
            this.adapter.getMediaSource().setPageIndex(-1);
        }
        // A hidden header removes this section from the provider's visible count and flat
        // positions.
        if (this.adapter.getMediaSource().isShowingSources()) {
            this.showHeader = false;
        }
    }

    public GridColumnAdapter getAdapter() {
        return adapter;
    }

    public boolean hasContent() {
        return hasFilter() || hasMore || !isExpandable();
    }

    public void setHasMore(final boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void updateSelection(final long[] list) {
        adapter.deleteMediaIds(list);
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void refreshAdapter(final boolean clear) {
        // The dirty flag drops before the reload; with clear, pending loading is cancelled first.
        dirty = false;
        if (clear) {
            clearItems();
        }
        adapter.getMediaSource().refresh(clear);
    }

    public void clearItems() {
        adapter.getMediaSource().cancel();
    }

    public void markPinned() {
        pinned = true;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setExpanded(final boolean expanded) {
        expandable = expanded;
    }

    public boolean isExpanded() {
        return expandable;
    }

    public void updateMode(final boolean expanded) {
        // A filtered, collapsed section gets page index 14; any other case, including expanded,
        // gets 0.
        final boolean mode = hasFilter() && !expanded;

        if (mode) {
            adapter.getMediaSource().setPageIndex(14);
        } else {
            adapter.getMediaSource().setPageIndex(0);
        }
    }

    public void resetMode() {
        // Pinned sections keep their current page index.
        if (!pinned) {
            adapter.getMediaSource().setPageIndex(-1);
        }
    }

    public boolean isShowingHeader() {
        return showHeader;
    }

    public ContentMedia getMedia(final int position) {
        return adapter.getMediaSource().getMediaAt(position);
    }

    public ContentMedia getSelectedMedia() {
        return adapter.getMediaSource().getActiveFile();
    }

    public int getSelectedPosition() {
        return adapter.getMediaSource().getActivePosition();
    }

    public int indexOfMedia(final ContentMedia media) {
        return adapter.getMediaSource().indexOf(media);
    }

    public void selectMedia(final ContentMedia media) {
        adapter.getMediaSource().updateActiveFile(media);
    }
}
