/*
 * Routes three broadcasts to the full-screen activity. Offline-state and write-access changes both
 * rerun the activity's onGroupsReady. A cache change passes the changed row ids to the shared
 * media cache and reconfigures the action bar menu.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.actionbar.ActionBarAction;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.util.Logger;

final class ChangeReceiver extends BroadcastReceiver {

    final FullScreenActivity activity;

    private ChangeReceiver(final FullScreenActivity activity) {

        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only exposes the private constructor to the package.
     */
    ChangeReceiver(final FullScreenActivity activity, final byte ignored) {
        this(activity);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();

        if (action.equals("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED")) {

            activity.onGroupsReady();
        } else if (action.equals("sync.action.cache.changed")) {

            // ids stays null when the broadcast carries no row list, and that null is passed to
            // updateSelection as is.
            long[] ids = null;

            if (intent.hasExtra("sync.extra.cache.changed.rows")) {

                ids = intent.getLongArrayExtra("sync.extra.cache.changed.rows");
            }

            FullScreenActivity.mediaCache.updateSelection(ids);

            // The menu is reconfigured after the selection update, so its actions see the changed
            // rows.
            ActionBarAction.configure(activity.optionsMenu, activity);
        } else if (action.equals(WriteAccessManager.WRITE_ACCESS_ACTION)) {

            Logger.logDebug(FullScreenActivity.TAG, "Write access changed to: "
                    + WriteAccessManager.isFullyWritable());
            activity.onGroupsReady();
        }
    }
}
