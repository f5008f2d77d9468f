/*
 * Listens for sync progress and keeps the fragment's own-device view in step with SMS backup.
 * While the tracker reports BACKING_UP_SMS and the own device is selected, any open operation and
 * confirmation dialogs are dismissed and their fields cleared. When the state is COMPLETED, the
 * pending device list load is cancelled, the devices are loaded again and the fragment is
 * refreshed.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncListener;
import com.telteno.mobile.sync.notification.SyncState;

final class BackupProgressListener implements SyncListener {
    final MessagesFragment fragment;

    BackupProgressListener(MessagesFragment outerInstance) {
        fragment = outerInstance;
    }

    @Override
    public final void onFinished(ProgressTracker tracker) {
        boolean updating = tracker.getState().equals(SyncState.BACKING_UP_SMS);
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
        // This runs on every callback, so any state other than BACKING_UP_SMS turns the updating
        // label off.
        fragment.ownDeviceView.setUpdating(updating);

        if (tracker.getState().equals(SyncState.COMPLETED)) {
            MessagesFragment.cancelDeviceListLoad();
            fragment.loadDevices();
            fragment.refresh();
        }
    }
}
