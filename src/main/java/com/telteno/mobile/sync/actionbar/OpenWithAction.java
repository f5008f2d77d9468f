/*
 * Opens a single selected item in another application through the host activity's open-with
 * downloader; MainActivity and FullScreenActivity both supply one. Any other selection size is
 * only logged. The selection is cleared after every handled case. initState shows the entry only
 * for a single selection outside main browsing, when online or with the group space flag, and
 * without the shared, collaboration or collections flag.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.Logger;

import java.util.Set;

import junit.framework.Assert;

/**
 * Action to open file download with another application.
 */
public class OpenWithAction extends ActionBarAction
{
    /**
     * Logging tag.
     */
    private static final String TAG12 = OpenWithAction.class.getSimpleName();

    @Override
    public final boolean perform(FragmentActivity activity)
    {
        Set<ContentMedia> selection = getSelection(activity);
        // Only a selection of exactly one item goes on to open.
        if (!selection.isEmpty() && 1 == selection.size())
        {
            if (activity instanceof MainActivity)
            {
                MainActivity mActivity = (MainActivity) activity;

                // Only one item is selected.
                mActivity.getOpenWithDownloader().openWith(selection.iterator().next());
            }
            else if (activity instanceof FullScreenActivity)
            {
                FullScreenActivity mActivity = (FullScreenActivity) activity;

                // Only one item is selected.
                mActivity.getOpenWithDownloader().openWith(selection.iterator().next());
            }
            else
            {
                // Assert.fail throws, so for any other activity clearSelection below is not
                // reached.
                Assert.fail("Wrong activity to call the Open With -action.");
            }
        }
        else
        {
            Logger.logDebug(TAG12, "No items or multiple items selected for Open With -operation.");
        }
        clearSelection(activity);
        return true;
    }


    @Override
    public final int getActionId()
    {
        return R.id.action_bar_open_with;
    }


    @Override
    protected final void initState(Menu menu, FragmentActivity activity)
    {
        super.initState(menu, activity);
        // The selection is read once and reused for every test below.
        Set<ContentMedia> selection = getSelection(activity);
        // Being offline hides the entry only when the selection lacks the group space flag.
        if (isMainBrowsing(activity)
            || selection.isEmpty()
            || 1 < selection.size()
            || (OfflineState.isOffline() && !state.hasGroupSpaceFlag())
            || state.hasSharedFlag()
            || state.hasCollaborationFlag()
            || state.hasCollectionsFlag())
        {
            visible = false;
        }
    }
}
