/*
 * Mirrors SMS scan progress into the fragment. While the tracker reports SCANNING_SMS and the own
 * device is selected, any open operation and confirmation dialogs are dismissed and their fields
 * set to null.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncListener;
import com.telteno.mobile.sync.notification.SyncState;

final class ScanProgressListener implements SyncListener {
    final MessagesFragment fragment;

    ScanProgressListener(MessagesFragment outerInstance) {
        fragment = outerInstance;
    }

    @Override
    public final void onFinished(final ProgressTracker progressTracker) {
        boolean updating = progressTracker.getState().equals(SyncState.SCANNING_SMS);
        if (updating && fragment.isOwnDeviceSelected) {
            if (fragment.operationDialog != null) {
                fragment.operationDialog.dismiss();
                fragment.operationDialog = null;
            }
            if (fragment.confirmationDialog != null) {
                fragment.confirmationDialog.dismiss();
                fragment.confirmationDialog = null;
            }
        }
        // This runs for every state, so leaving SCANNING_SMS turns the updating label off. Unlike
        // the backup listener, it never reloads the device list.
        fragment.ownDeviceView.setUpdating(updating);
    }
}
