/*
 * Base for providers that show exactly one group: position 0 is the only group, backed by the
 * cache window a subclass builds in initGroups and shown under a collapsed, pinned section.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SortOrder;

public abstract class AbstractSingleGroupProvider extends GroupProvider {
    public AbstractSingleGroupProvider(SortOrder sortOrder,
                                       Context context, 
                                       SQLiteDatabase sqLiteDatabase) {
        super(null, sortOrder, context, sqLiteDatabase);
    }

    @Override
    protected final CacheWindow createGroupAdapter(int position) {
        // Later positions get no adapter, and hasGroupAt also rejects them.
        if (position > 0) {
            return null;
        }

        return this.initGroups();
    }

    @Override
    protected final boolean hasGroupAt(int position) {
        return position == 0;
    }

    @Override
    protected void loadFilters() {}

    @Override
    protected final GroupSection createGroup(int position) {
        GroupSection section = new GroupSection();
        // For a pinned section, the sticky header shows the key and a show-all count, with no
        // expand icon and no long click action.
        section.collapse();
        section.markPinned();
        return section;
    }

    protected abstract CacheWindow initGroups();
}
