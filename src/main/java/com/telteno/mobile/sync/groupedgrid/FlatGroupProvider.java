/*
 * Shows all content as one pinned group whose cache window also lists collections; no extra
 * filters are loaded.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SortOrder;

public final class FlatGroupProvider extends AbstractSingleGroupProvider {

    public FlatGroupProvider(SortOrder sortOrder, Context context,
            SQLiteDatabase sqLiteDatabase) {
        super(sortOrder, context, sqLiteDatabase);
    }

    @Override
    protected final CacheWindow initGroups() {
        CacheWindow cacheWindow = new CacheWindow(getDatabase());
        // loadFilters does nothing, so this window holds the group's only settings.
        cacheWindow.showCollections(true);
        return cacheWindow;
    }

    @Override
    protected final void loadFilters() {
    }
}
