/*
 * Logs the user out when the device folder is missing. It calls userLogin on the application,
 * shows a loading spinner tagged with the activity's class name, then starts a LogoutTask that
 * clears the data in the background.
 */
package com.telteno.mobile.sync;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.util.Logger;

public abstract class DeviceFolderHelper {

    public static void logoutOnMissingDeviceFolder(final FragmentActivity activity, final boolean isDeleted) {
        Logger.logDebug("DeviceDeletion", "Device folder doesn't exists. Logging out...");
        ((SyncApplication) SyncApplication.getAppContext()).userLogin();
        SyncDialog.showSpinner(activity, activity.getClass().getName(),
                activity.getString(R.string.LOADING));
        final LogoutTask logoutTask = new LogoutTask(activity, isDeleted);
        logoutTask.execute();
    }
}
