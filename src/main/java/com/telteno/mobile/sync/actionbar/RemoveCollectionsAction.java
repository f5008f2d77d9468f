/*
 * Removes the selected collections after confirmation. perform reads the selected-list count from
 * the shared cache and picks a singular or plural title. On confirm it marks each selected list's
 * path for deletion and then clears the selection; cancel only clears it, and both branches update
 * the search hint first. initState shows the entry only outside main browsing, online, fully
 * writable and past initial sync, and only when the selection size equals the selected-list count.
 * The entry title is then set to a singular or plural remove label.
 */
package com.telteno.mobile.sync.actionbar;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.cache.SelectedList;
import com.telteno.mobile.sync.cache.SelectionManager;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.Collection;

/**
 * Deleting collections action.
 */
public class RemoveCollectionsAction extends ActionBarAction
{
    /**
     * Logging tag.
     */
    static final String TAG13 = RemoveCollectionsAction.class.getSimpleName();

    /**
     * Marker for confirmation query.
     */
    private static final String CONFIRM_KEY = TAG13 + ".confirm";

    @Override
    public final boolean perform(FragmentActivity activity)
    {
        // This counts selected lists, not selected media.
        int selectedCount = SyncApplication.getSharedCache().getSelectedListCount();

        // Show alert
        if (selectedCount > 0)
        {
            String title;

            // A count of 1 gets the singular title; any larger count gets the plural one.
            if (1 == selectedCount)
            {
                title = activity.getString(R.string.CONFIRM_REMOVE_COLLECTION_TITLE);
            }
            else
            {
                title = activity.getString(R.string.CONFIRM_REMOVE_COLLECTIONS_TITLE);
            }

            String label = activity.getString(R.string.CONFIRM_REMOVE_COLLECTION_LABEL);
            String removeLabel = activity.getString(R.string.REMOVE_BUTTON_LABEL);
            String cancelLabel = activity.getString(R.string.CANCEL_ITEM_LABEL);
            SyncDialog.showTwoButtonDialog(activity, CONFIRM_KEY, title, label, removeLabel, cancelLabel, new SyncDialog.Response()
                {
                    @Override
                    public void onSelected(FragmentActivity activity, boolean ok)
                    {
                        if (ok)
                        {
                            updateSearchHintOnScreenIfNeeded(activity);
                            SyncApplication app = (SyncApplication) activity.getApplication();
                            SQLiteDatabase db = app.getMainDatabase();
                            SelectionManager sharedCache = SyncApplication.getSharedCache();
                            // The lists are read from the shared cache when the user confirms, not
                            // when the dialog opens.
                            Collection<SelectedList> values = sharedCache.getSelectedLists().values();
                            for (SelectedList list : values)
                            {
                                SyncApplication app2 = (SyncApplication) SyncApplication.getAppContext();
                                // Each list is resolved to its media through the main database and
                                // marked by its path, one call per list.
                                app2.markListsForDeletion(new String[] { list.getMedia(db).path });
                            }
                            // The selection is cleared only after the loop, which reads the
                            // selected lists from the shared cache.
                            clearSelection(activity);
                        }
                        else
                        {
                            updateSearchHintOnScreenIfNeeded(activity);
                            clearSelection(activity);
                        }
                    }
                });
        }
        else
        {
            // A zero count is only logged; no dialog is shown and the method still returns true.
            Logger.logError(TAG13, "No selected collections.");
        }
        return true;
    }


    @Override
    public final int getActionId()
    {
        return R.id.action_bar_remove_collections;
    }


    @Override
    protected final void initState(Menu menu, FragmentActivity activity)
    {
        super.initState(menu, activity);
        // Inside main browsing, or when any other condition fails, the entry is hidden.
        if (!isMainBrowsing(activity) && !OfflineState.isOffline() && WriteAccessManager.isFullyWritable() && ClientPreferences.isInitialSyncCompleted())
        {
            int selectedCount = SyncApplication.getSharedCache().getSelectedListCount();
            // Example: 3 selected items with 3 selected lists show the entry with the plural
            // label. 3 items with 2 lists hide it. 0 and 0 reach the switch but hide it, because
            // the label stays null.
            if (getSelection(activity).size() == selectedCount)
            {
                String label;
                switch (selectedCount)
                {
                    // Zero leaves the label null, so control falls through to the hiding line.
                    case 0:
                        label = null;
                        break;
                    case 1:
                        label = SyncApplication.getAppContext().getString(R.string.ACTION_REMOVE_COLLECTION_ANDROID);
                        break;
                    default:
                        label = SyncApplication.getAppContext().getString(R.string.ACTION_REMOVE_COLLECTIONS_ANDROID);
                        break;
                }

                // Set the label.
                if (label != null)
                {
                    // The title is changed on the menu item that has this action's own id.
                    MenuItem removeCollectionsActionItem = menu.findItem(R.id.action_bar_remove_collections);
                    removeCollectionsActionItem.setTitle(label);
                    // Returning here skips the hiding line, so this method leaves visibility
                    // unchanged.
                    return;
                }
            }
            // This is reached when the selection size differs from the list count, or when both
            // are zero.
            visible = false;
        }
        else
        {
            visible = false;
        }
    }
}
