/*
 * Starts a download for each selected item that is not a folder, shows one toast, and clears the
 * selection. initState hides the entry in main browsing, with no selection, when offline, or when
 * the selection state has the shared, collaboration or collections flag.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.Toast;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.Logger;

import java.util.Set;

/**
 * Adds download commands to download queue.
 */
public class DownloadAction extends ActionBarAction
{
    /**
     * Logging tag.
     */
    private static final String TAG8 = DownloadAction.class.getSimpleName();

    @Override
    public final boolean perform(FragmentActivity activity)
    {
        Set<ContentMedia> toDownload = getSelection(activity);
        // An empty selection skips straight to clearing, with no toast.
        if (!toDownload.isEmpty())
        {
            SyncApplication app = (SyncApplication) activity.getApplication();
            for (ContentMedia nextToDownload : toDownload)
        	{
                // Folders are skipped and logged by hashKey. A selection made up only of folders
                // still shows the "started" toast.
                if (nextToDownload.isFolder()) {
                    Logger.logDebug(TAG8, "skipping download for selected folder " + nextToDownload.hashKey);
                    continue;
                }
                app.startDownload(nextToDownload);
            }
            // The toast is shown once per action, not once per item.
            Toast.makeText(activity, R.string.NOTIFICATION_DOWNLOAD_STARTED, Toast.LENGTH_SHORT).show();
        }
        // The selection is cleared in every case, including when it was empty.
        clearSelection(activity);
        return true;
    }


    @Override
    public final int getActionId()
    {
        return R.id.action_bar_download;
    }


    @Override
    protected final void initState(Menu menu, FragmentActivity activity)
    {
        super.initState(menu, activity);
        // The null check comes before isEmpty, so short-circuiting keeps isEmpty from being called
        // on null.
        if (isMainBrowsing(activity)
            || getSelection(activity) == null
            || getSelection(activity).isEmpty()
            || OfflineState.isOffline()
            || state.hasSharedFlag()
            || state.hasCollaborationFlag()
            || state.hasCollectionsFlag())
        {
            visible = false;
        }
    }
}
