/*
 * Groups items by name keys kept in collator order. loadEntries fills a map from key to count
 * using SyncDatabase.getCountsByGroup, initGroups makes one NameStartFilter per key, and a group
 * position indexes both, reversed for descending sorts. needsReinit merges counts for changed rows
 * and rebuilds with full totals only when a new key appears.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.NameStartFilter;
import com.telteno.mobile.sync.RowIdFilter;
import com.telteno.mobile.sync.cache.SortOrder;
import com.telteno.mobile.sync.cache.SyncDatabase;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import junit.framework.Assert;

public final class FileNameGroupProvider extends GroupProvider {

    /**
     * The collator orders keys by the default locale's rules, and keys it compares as equal share
     * one entry.
     */
    private final Map entriesByName = new TreeMap(Collator.getInstance());
    private List items;

    public FileNameGroupProvider(List media, SortOrder sortOrder,
            Context context, SQLiteDatabase sqLiteDatabase) {
        super(media, sortOrder, context, sqLiteDatabase);

        // Only the two file name sorts pass this assertion.
        Assert.assertTrue("Wrong sort option for this implementation", (sortOrder
                .equals(SortOrder.FILE_NAME_ASC)
                || sortOrder.equals(SortOrder.FILE_NAME_DESC)));
    }

    @Override
    protected final void loadFilters() {
        this.loadEntries(null);
        this.initGroups();
    }

    private void loadEntries(long[] ids) {

        List filterItems = this.getFilterItems();

        // With row ids, only names not yet in the map are added. Without them, the map is rebuilt
        // from scratch.
        if (ids != null) {
            Set set = new HashSet();

            for (long id : ids)
                set.add(id);

            filterItems.add(new RowIdFilter(set));
        } else {
            this.entriesByName.clear();
        }

        SQLiteDatabase database = this.getDatabase();
        this.getSortOption();
        Map counts = SyncDatabase.getCountsByGroup(
                this.currentMedia, filterItems, database);
        // Keys already present keep their count; after a clear, every returned key is added.
        for (Object key : counts.keySet()) {
            if (!this.entriesByName.containsKey(key))
                this.entriesByName.put(key, counts.get(key));
        }
    }

    private void initGroups() {
        // A new list is built on each call, so the filters follow the map's collator order.
        this.items = new ArrayList();

        for (Object key : this.entriesByName.keySet())
            this.items.add(new NameStartFilter((String)key));
    }

    @Override
    protected final boolean hasGroupAt(int position) {
        return position < this.items.size();
    }

    private int sortedIndex(int position) {
        // Example: with four groups in FILE_NAME_DESC, position 0 reads index 3, the last key in
        // collator order.
        return (this.getSortOption().equals(SortOrder.FILE_NAME_DESC) ? (this.items
                .size() - position - 1) : position);
    }

    @Override
    protected final List getGroupItems(int position) {
        List groupItems = new ArrayList();
        groupItems.add(this.items.get(this.sortedIndex(position)));
        return groupItems;
    }

    @Override
    protected final int getGroupLimit(int position) {
        if (this.hasGroupAt(position)) {
            // Map values follow the same key order as items, so one sorted index picks both a
            // filter and its count.
            List values = new ArrayList(this.entriesByName.values());
            return ((Integer)values.get(this.sortedIndex(position)))
                    .intValue();
        } else {
            return 0;
        }
    }

    @Override
    public final boolean isGroupingEnabled() {
        return true;
    }

    /**
     * Only a newly added name key forces a rebuild, with totals reloaded. Existing keys keep their
     * stored counts and return false.
     */
    @Override
    protected final boolean needsReinit(long[] rowIds) {
        if ((rowIds == null) || (rowIds.length == 0)) {
            return false;
        } else {
            int currentSize = this.entriesByName.size();
            this.loadEntries(rowIds);

            // The size can only grow here, since loadEntries with ids never removes a key.
            if (this.entriesByName.size() > currentSize) {
                this.loadEntries(null);
                this.initGroups();
                return true;
            } else {
                return false;
            }
        }
    }
}
