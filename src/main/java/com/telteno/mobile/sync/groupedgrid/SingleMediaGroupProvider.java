/*
 * Provider for a single media. Its one group is a CacheWindow on the application's main database
 * that shows sources and shows the given media as a folder.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SortOrder;
import com.telteno.mobile.sync.cache.SyncDatabase;

public final class SingleMediaGroupProvider extends AbstractSingleGroupProvider {

    private ContentMedia media;
    private final DeviceFolder source;

    public SingleMediaGroupProvider(
            final SortOrder sortOrder,
            final ContentMedia media,
            final Context context,
            final SQLiteDatabase database) {

        super(sortOrder, context, database);
        this.media = media;
        this.source = null;
    }

    @Override
    protected final void loadFilters() {
        // Looks the media up by the source folder's files path only when no media was given and a
        // source folder exists; otherwise it keeps the constructor's media.
        if (media == null && source != null) {
            final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
            final SQLiteDatabase database = app.getMainDatabase();
            media = SyncDatabase.findByParentAndName(source.getFilesPath(), database);
        }
    }

    @Override
    protected final CacheWindow initGroups() {
        final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        final SQLiteDatabase database = app.getMainDatabase();
        CacheWindow source = new CacheWindow(database);
        source.setShowingSources(true);
        source.showFolder(media);
        return source;
    }
}
