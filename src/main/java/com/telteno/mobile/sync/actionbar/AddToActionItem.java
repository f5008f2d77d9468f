/*
 * Menu action that adds content, either by opening the upload file picker or by opening
 * AddToActivity in a mode chosen from the current selection. initState hides the item under
 * offline, read-only or selection-flag conditions. Otherwise it decides addToMode and sets a
 * matching menu title. perform later reads that stored mode, so it relies on initState having run
 * for the current selection. Both steps take the target folder path from MainActivity's current
 * media.
 */
package com.telteno.mobile.sync.actionbar;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.UploadActivity;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.addto.AddToActivity;
import com.telteno.mobile.sync.addto.AddToMode;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;

import junit.framework.Assert;

/**
 * Action bar action to add an upload item to the FsIO cloud.
 */
public final class AddToActionItem extends ActionBarAction {
    // This is the default action if no selection, collections or lists.
    private AddToMode addToMode = AddToMode.ADD_TO_SYNC;
    
    @Override
    public int getActionId() {
        return R.id.action_bar_add_to;
    }

    @Override
    protected void initState(final Menu menu, final FragmentActivity activity) {
        super.initState(menu, activity);
        
        // Any of these conditions hides the item and returns early, leaving addToMode as the
        // previous run set it.
        if (
                OfflineState.isOffline() ||
                !WriteAccessManager.isFullyWritable() ||
                state.hasQueuedFlag() ||
                state.hasSharedFlag() ||
                state.hasCollaborationFlag() ||
                !ClientPreferences.isInitialSyncCompleted()) {
            visible = false;
            return;
        }
        
        // No selection means a plain upload into the current folder.
        if (getSelection(activity) == null || getSelection(activity).size() <= 0) {
            addToMode = AddToMode.ADD_TO_SYNC;
        } else {
            // Decide what options the add to operation shows on selection mode.
            boolean collaborationOptionFlag = false;
            boolean collectionOptionFlag = false;
            
            // The collaboration option needs the group spaces feature, no downloaded item in the
            // selection and at most 100 items in the shared cache's selected count. For example,
            // 101 selected items turn it off.
            if (
                    !state.hasQueuedFlag() &&
                    SyncApplication.getAppContext().getResources().getBoolean(R.bool.BOOL_GROUP_SPACES_FEATURE_ON) &&
                    !state.hasDownloadedFlag() &&
                    SyncApplication.getSharedCache().getSelectedCount() <= 100) {
                collaborationOptionFlag = true;
            }
            
            // The collection option is offered when the selection holds no collection.
            if (!state.hasQueuedFlag()) {
                SyncApplication.alwaysTrue();
                if (!state.hasCollectionsFlag()) {
                    collectionOptionFlag = true;
                }
            }
            
            // Both flags give ADD_TO_BOTH and one gives its own mode; neither gives the default
            // mode.
            addToMode = AddToMode.ADD_TO_SYNC;
            // For example, 150 selected items with no collections give collaboration false and
            // collection true, so the mode is ADD_TO_COLLECTIONS.
            if (collectionOptionFlag || collaborationOptionFlag) {
                addToMode = AddToMode.ADD_TO_BOTH;
                if (!collaborationOptionFlag) {
                    addToMode = AddToMode.ADD_TO_COLLECTIONS;
                } else if (!collectionOptionFlag) {
                    addToMode = AddToMode.ADD_TO_COLLABORATIONS;
                }
            }
        }
        
        MenuItem addToYouNitedItem = menu.findItem(R.id.action_bar_add_to);
        String title = "";
        
        // The default branch sits between the cases but catches every mode without its own case,
        // such as ADD_TO_SYNC. ADD_TO_BOTH and ADD_TO_COLLABORATIONS use the same title.
        switch (addToMode) {
        case ADD_TO_BOTH:
            title = SyncApplication.getAppContext().getString(R.string.ACTION_ADD_TO_TITLE);
            break;
            
        default:
            Context appContext = SyncApplication.getAppContext();
            String folderPath = getSelectedMediaPath(activity);
            // The Android-device label is used when the folder path is a web device path, or when
            // the main activity shows a device folder. Otherwise the web device folder name is
            // formatted into the add-to string.
            if (!FileUtils.isEmpty(folderPath)
                    && (ClientPreferences.isWebDevicePath(folderPath)
                            || activity instanceof MainActivity
                                    && ((MainActivity) activity).isDeviceFolderView())) {
                // Changing service label for uploading a file to device folder(ANDROID).
                title = appContext.getString(R.string.ACTION_ADD_FILE_TITLE_ANDROID);
            } else {
                title = String.format(appContext.getString(R.string.ACTION_ADD_TO_YOUNITED),
                        appContext.getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE));
            }
            break;
            
        case ADD_TO_COLLABORATIONS:
            title = SyncApplication.getAppContext().getString(R.string.ACTION_ADD_TO_TITLE);
            break;
            
        case ADD_TO_COLLECTIONS:
            title = SyncApplication.getAppContext().getString(R.string.ACTION_ADD_TO_COLLECTION);
            break;
        }
        
        addToYouNitedItem.setTitle(title);
    }
    
    /**
     * Returns null unless the activity is a MainActivity with a current media. Device folder views
     * use the media's API path, and other views use its plain path.
     */
    private static String getSelectedMediaPath(FragmentActivity activity) {
        String folderPath = null;
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ContentMedia media = ((MainActivity) activity).getCurrentMedia();
                if (media != null) {
                    if (((MainActivity) activity).isDeviceFolderView()) {
                        folderPath = media.getApiPath();
                    } else {
                        folderPath = media.path;
                    }
                }
            }
        }
        return folderPath;
    }
    
    @Override
    public boolean perform(final FragmentActivity activity) {
        final String folderPath = getSelectedMediaPath(activity);
        
        final Intent intent = new Intent(activity, AddToActivity.class);
        switch (addToMode) {
        // Sync mode skips AddToActivity and opens the upload file picker, passing the folder path
        // as an extra. That path may be null.
        case ADD_TO_SYNC:
            Intent addToUploadActivityIntent = new Intent(activity, UploadActivity.class);
            addToUploadActivityIntent.setAction(UploadActivity.SELECT_FILE_ACTION);
            addToUploadActivityIntent.putExtra(UploadActivity.UPLOAD_FOLDER_EXTRA_NAME, folderPath);
            activity.startActivity(addToUploadActivityIntent);
            break;
            
        case ADD_TO_BOTH:
        case ADD_TO_COLLABORATIONS:
        case ADD_TO_COLLECTIONS:
            // The mode is passed as its enum name string. Starting for a result with request code
            // 0 sends the result back to this activity.
            intent.putExtra("com.telteno.sync.extra.addto.addtoactivitymode", addToMode.toString());
            activity.startActivityForResult(intent, 0);
            break;
            
        default:
            Assert.fail("Unhandled add to mode.");
        }
        
        return true;
    }
}
