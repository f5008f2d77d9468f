/*
 * Offers a create-folder action bar entry that asks the user for a name. perform opens the name
 * dialog and registers a FolderNameCallback, which builds and sends the creation request.
 * FolderCreateCallback later reports failures through showResourceErrorDialog here. initState
 * hides the entry unless the client is online, fully writable and past initial sync, and is
 * browsing a device folder in the main activity.
 */
package com.telteno.mobile.sync.actionbar;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.dialogs.CreateFsioContentDialogFragment;
import com.telteno.mobile.sync.dialogs.TargetKind;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;

import junit.framework.Assert;

/**
 * Action to create a new folder.
 */
public class CreateFolderAction extends ActionBarAction
{
    /**
     * Logging tag.
     */
    static final String TAG7 = CreateFolderAction.class.getSimpleName();

    /**
     * Key for error messages.
     */
    static final String ERROR_KEY = TAG7 + ".error";

    /**
     * Marker for name query.
     */
    private static final String NAME_TAG = TAG7 + ".name";


    /**
     * Shows an error dialog when error details are given.
     *
     * @param title
     *            the dialog title, or null for the product name
     * @param details
     *            the error details
     */
    static void showResourceErrorDialog(String title, String details)
    {
        // Null details mean there is nothing to report, so no dialog is started;
        // FolderCreateCallback passes null after a successful creation.
        if (details != null)
        {
            Context context = SyncApplication.getAppContext();
            // The dialog is launched as its own activity from the application context, so callers
            // need no activity reference. A null title falls back to the long product name.
            context.startActivity(DialogActivity.createDetailedErrorIntent(context,
                title == null ? context.getString(R.string.PRODUCT_NAME_LONG) : title, details, context.getString(R.string.OK)));
        }
    }


    @Override
    public final boolean perform(FragmentActivity activity)
    {
        // Only MainActivity can host this action; any other activity fails the assertion before
        // the cast below can throw.
        Assert.assertTrue("Folder creation not possible from current activity.", activity instanceof MainActivity);
        MainActivity owner = (MainActivity) activity;
        CreateFsioContentDialogFragment nameQueryDialog = new CreateFsioContentDialogFragment(TargetKind.FOLDER);
        // The listener is set through a static setter on the dialog class, not on the instance
        // created above. The dialog then reports the chosen name to whichever listener was
        // registered last.
        CreateFsioContentDialogFragment.setListener(new FolderNameCallback(this, owner));
        nameQueryDialog.show(owner.getSupportFragmentManager(), NAME_TAG);
        // Unlike the selection-based actions, this returns false and does not clear the selection.
        return false;
    }


    @Override
    public final int getActionId()
    {
        return R.id.action_bar_create_folder;
    }


    @Override
    protected final void initState(Menu menu, FragmentActivity activity)
    {
        super.initState(menu, activity);
        // All three conditions must hold; if any one fails, the entry is hidden.
        if (!OfflineState.isOffline() && WriteAccessManager.isFullyWritable() && ClientPreferences.isInitialSyncCompleted())
        {
            if (isMainBrowsing(activity))
            {
                ContentMedia activeContent = ((MainActivity) activity).getCurrentMedia();
                // The entry stays visible if the current media has a web-device path or the
                // activity is in device folder view. The second test still works when the current
                // media is null.
                if ((activeContent != null && ClientPreferences.isWebDevicePath(activeContent.getPath())) || ((MainActivity) activity).isDeviceFolderView())
                {
                    // current folder is a device folder (current folder
                    // could be null).
                }
                else
                {
                    visible = false;
                }
            }
            else
            {
                // Outside main browsing the entry is always hidden, whatever the connection state.
                visible = false;
            }
        }
        else
        {
            visible = false;
        }
    }
}
