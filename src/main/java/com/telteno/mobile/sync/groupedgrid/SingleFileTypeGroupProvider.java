/*
 * Shows one pinned group whose cache window is scoped to currentMedia, the media held by the base
 * provider.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SortOrder;

public final class SingleFileTypeGroupProvider extends AbstractSingleGroupProvider {

    public SingleFileTypeGroupProvider(SortOrder sortOrder, Context context,
            SQLiteDatabase sqLiteDatabase) {
        super(sortOrder, context, sqLiteDatabase);
    }

    @Override
    protected final void loadFilters() {
    }

    @Override
    protected final CacheWindow initGroups() {
        CacheWindow cacheWindow = new CacheWindow(getDatabase());
        // currentMedia is read when initGroups runs, so the window uses its value at that moment
        // rather than at construction.
        cacheWindow.setCollection(currentMedia);
        return cacheWindow;
    }
}
