/*
 * Toggles offline use of the selected items that are not folders, optionally after an information
 * dialog. perform keeps the non-folders, counts how many of them match OfflineMediaFilter, and
 * builds a message from those counts unless the user has turned the dialog off. Confirming runs
 * toggleOffline and cancelling clears the selection. toggleOffline updates each eligible item,
 * starts the offline service once, and clears the selection.
 */
package com.telteno.mobile.sync.actionbar;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Toggles offline use of the selected items.
 */
public class OfflineAction extends ActionBarAction
{
    /**
     * Debug tag.
     */
    private static final String TAG11 = OfflineAction.class.getSimpleName();

    /**
     * Marker for showing offline confirmation query.
     */
    private static final String OFFLINE_QUERY_KEY = TAG11 + ".offlineQuery";

    @Override
    public final int getActionId()
    {
        return R.id.action_bar_offline;
    }

    /**
     * @param set
     *            original set containing unfiltered medias
     * @param filter
     *            filtering logic specific to this media container specifies which medias match
     * @return subset of set containing only matching medias
     */
    private static Set<ContentMedia> filterMedia(Set<ContentMedia> set, MediaFilter filter)
    {
        // A new set is returned and the input is left unchanged; an empty input gives an empty
        // result.
        Set<ContentMedia> result = new HashSet<ContentMedia>();

        for (ContentMedia media : set)
        {
            if (filter.matches(media))
            {
                result.add(media);
            }
        }
        return result;
    }

    @Override
    protected final void initState(Menu menu, FragmentActivity activity)
    {
        super.initState(menu, activity);
        // Being offline hides the entry only when the selection lacks the group space flag. With
        // super-cloud enabled, downloaded items also hide it.
        if (isMainBrowsing(activity)
            || getSelection(activity) == null
            || getSelection(activity).isEmpty()
            || (OfflineState.isOffline() && !state.hasGroupSpaceFlag()) 
            // Cannot offline usage a file which is already in the device.
            || (ClientPreferences.isSuperCloudEnabled() && (state.hasDownloadedFlag()))
            || state.hasSharedFlag()
            || state.hasCollaborationFlag()
            || state.hasCollectionsFlag()
            || !ClientPreferences.isInitialSyncCompleted())
        {
            visible = false;
        }
    }

    @Override
    public final boolean perform(FragmentActivity activity)
    {
        final com.telteno.mobile.sync.cache.SelectionManager selectionManager = SyncApplication.getSharedCache();
        final OfflineMediaFilter isOfflineFilter = new OfflineMediaFilter(this);
        final NonFolderFilter isNonFolderFilter = new NonFolderFilter(this);


        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        SQLiteDatabase db = app.getMainDatabase();
        // The selection comes from the shared cache against the main database, not through
        // getSelection.
        Set<ContentMedia> selectedMedia = selectionManager.getSelectedMedia(db);
        final Set<ContentMedia> pickForOfflineUse = filterMedia(selectedMedia, isNonFolderFilter);
        // This set is filtered from pickForOfflineUse, so it is a subset and notAvailableCount
        // below is never negative.
        final Set<ContentMedia> alreadyOfflineSet = filterMedia(pickForOfflineUse, isOfflineFilter);

        // The same key is handed to the dialog along with the do-not-show-again label.
        if (!ClientPreferences.getFlag("offline.do_not_show_offline_info"))
        {
            // Example: 5 selected non-folders with 2 matching give notAvailableCount 3.
            int notAvailableCount = pickForOfflineUse.size() - alreadyOfflineSet.size();
            String notAvailableReason = String.format(activity.getString(R.string.OFFLINE_INFO_ALERT_ITEMS_TITLE), notAvailableCount);
            String message = String.format(activity.getString(R.string.OFFLINE_STOP_OFFLINE_USE_TITLE), alreadyOfflineSet.size());
            
            // Example: with 2 matching and 3 not, the message is the stop-offline text for 2
            // followed by a line for 3. With 0 matching, only the not-available text is shown.
            if (alreadyOfflineSet.size() > 0)
            {
                // Message addition.
                if (notAvailableCount > 0)
                {
                    message += "\n" + notAvailableReason;
                }
            }
            else
            {
                 message = notAvailableReason;
            }
            // The response uses the activity passed to the callback, not the one given to perform.
            SyncDialog.showMessageWithButtonText(activity, OFFLINE_QUERY_KEY, message, activity.getString(R.string.OFFLINE_GUIDE_DESCRIPTION), activity.getString(R.string.DO_NOT_SHOW_AGAIN_LABEL), "offline.do_not_show_offline_info", new SyncDialog.Response()
                {
                    @Override
                    public void onSelected(FragmentActivity activityOnCallback, boolean ok)
                    {
                        if (ok)
                        {
                            // Confirmed: Starts to process offline patching
                            toggleOffline(activityOnCallback, pickForOfflineUse);
                        }
                        else
                        {
                            // Canceled.
                            clearSelection(activityOnCallback);
                        }
                    }
                });
        }
        else
        {
            // With the dialog turned off, toggling happens at once without confirmation.
            toggleOffline(activity, pickForOfflineUse);
        }
        return true;
    }

    /**
     * Toggles offline state for each eligible item, then starts the offline service and clears the
     * selection; both perform and the dialog response call it.
     */
    static void toggleOffline(FragmentActivity activity, Set<ContentMedia> items)
    {
        for (ContentMedia nextToSetOffline : items)
        {
            // Folders are checked again here, and lists are skipped too, although NonFolderFilter
            // does not remove lists.
            if (nextToSetOffline.isFolder() || nextToSetOffline.isFsioList()) {
                Logger.logDebug(TAG11, "skipping offline toggling for selected folder " + nextToSetOffline.hashKey);
                continue;
            }
            SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
            app.updateOfflineState(nextToSetOffline);
        }
        // Since items have been added into offline queue, start processing them.
        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        // The service is started once after the loop, even when every item was skipped.
        app.startOfflineService();
        clearSelection(activity);
    }
}
