package com.telteno.mobile.sync.alerts;

import android.app.Activity;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;

/**
 * Tells the user that the file list could not be fetched for lack of a network connection.
 */
public final class NetworkErrorAlert {

    /**
     * Both texts come from resources, so they follow the activity's locale.
     */
    public final void show(final Activity activity) {
        SyncDialog.showMessageWithTitle(activity, "com.telteno.sync.Dialog.journal_error",
                activity.getString(R.string.ERROR_NO_NETWORK_CONNECTION_TITLE_ANDROID),
                activity.getString(R.string.NEED_CONNECTION), null);
    }
}
