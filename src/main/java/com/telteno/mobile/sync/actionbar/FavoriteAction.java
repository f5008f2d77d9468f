/*
 * Stars or unstars the selected items through SyncApplication.toggleStarredStatus, in groups of at
 * most 100. If any selected item is not starred or is pending unstarring, only those items are
 * toggled. Otherwise every selected item is toggled. initState hides the entry unless the client
 * is online, fully writable and past initial sync, with a non-empty selection that has none of the
 * collections, queued, collaboration or shared flags.
 */
package com.telteno.mobile.sync.actionbar;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StarredState;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.cache.SelectionManager;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Toggles the starred status of the selected items.
 */
public class FavoriteAction extends ActionBarAction
{
    /**
     * Debug logging tag.
     */
    private static final String TAG9 = FavoriteAction.class.getSimpleName();

    @Override
    public final boolean perform(FragmentActivity activity)
    {
        SelectionManager sharedCache = SyncApplication.getSharedCache();
        SyncApplication app = (SyncApplication) activity.getApplication();
        SQLiteDatabase writableDatabase = app.getMainDatabase();
        // The selection is read from the shared cache against the main database, not through
        // getSelection.
        Set<ContentMedia> toBeModified = sharedCache.getSelectedMedia(writableDatabase);

        Logger.logDebug(TAG9, "doModifyStarredStatus for " + toBeModified.size() + " files");

        SyncApplication app2 = (SyncApplication) SyncApplication.getAppContext();
        Set<ContentMedia> toBeStarred = new HashSet<ContentMedia>();

        for (ContentMedia media : toBeModified)
        {
            StarredState state = app2.getStarredState(media);
            // NotStarred and UnStarringPending both count as not starred; items in any other state
            // are left out of toBeStarred.
            if (state.equals(StarredState.NotStarred) || state.equals(StarredState.UnStarringPending))
            {
                toBeStarred.add(media);
            }
        }

        if (!toBeStarred.isEmpty())
        {
            // Example: with 3 selected items of which 1 is not starred, only that one is toggled.
            // If all 3 are starred, toBeStarred stays empty and all 3 are toggled.
            toBeModified = toBeStarred;
        }

        /**
         * Change status in batches of 100.
         */
        Set<ContentMedia> bucket = new HashSet<ContentMedia>();
        // Example: 250 items give two calls of 100 inside the loop and one call of 50 after it.
        for (ContentMedia media : toBeModified)
        {
            bucket.add(media);
            if (bucket.size() == 100)
            {
                SyncApplication app3 = (SyncApplication) activity.getApplication();
                app3.toggleStarredStatus(bucket);
                // A fresh set is created instead of clearing the old one, so the set just passed
                // to toggleStarredStatus is not changed afterwards.
                bucket = new HashSet<ContentMedia>();
            }
        }

        // This sends the remainder smaller than 100, or the whole set when fewer than 100 were
        // selected.
        if (!bucket.isEmpty())
        {
            SyncApplication app4 = (SyncApplication) activity.getApplication();
            app4.toggleStarredStatus(bucket);
        }
        // The selection is cleared only after every batch has been sent.
        clearSelection(activity);

        return true;
    }


    @Override
    public final int getActionId()
    {
        return R.id.action_bar_favorite;
    }


    @Override
    protected final void initState(Menu menu, FragmentActivity activity)
    {
        super.initState(menu, activity);
        if (isMainBrowsing(activity)
            || getSelection(activity) == null
            || getSelection(activity).isEmpty()
            || OfflineState.isOffline()
            || !WriteAccessManager.isFullyWritable()
            || state.hasCollectionsFlag()
            || state.hasQueuedFlag()
            || state.hasCollaborationFlag()
            || state.hasSharedFlag()
            || !ClientPreferences.isInitialSyncCompleted())
        {
            visible = false;
        }
    }
}
