/*
 * Builds the home screen's single group from a cache window that lists collaborations under the
 * collaborations root, with sources hidden.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SortOrder;

public final class HomeGroupProvider extends AbstractSingleGroupProvider {

    public HomeGroupProvider(SortOrder sortOrder,
            Context context, SQLiteDatabase sqLiteDatabase) {
        super(sortOrder, context, sqLiteDatabase);
    }

    @Override
    protected final void loadFilters() {
    }

    @Override
    protected final CacheWindow initGroups() {
        CacheWindow mainCacheWindow = new CacheWindow(getDatabase());
        // All three settings are applied to a new window on each call, so every adapter this
        // provider creates starts from the same view.
        mainCacheWindow.setShowingSources(false);
        mainCacheWindow.showCollaborations();
        mainCacheWindow.setParentFolder(MainActivity.COLLABORATIONS_ROOT_MEDIA);
        
        return mainCacheWindow;
    }
}
