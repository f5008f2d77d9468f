/*
 * Mirrors BackupStatusListener for the contacts scan tracker. While a scan runs and the own device
 * is selected, open operation and confirmation dialogs are dismissed, and the own-device row
 * animates exactly while the state is SCANNING_CONTACTS. Unlike the backup listener it never
 * reloads the device list.
 */
package com.telteno.mobile.sync.contacts;

import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncListener;
import com.telteno.mobile.sync.notification.SyncState;

final class ScanStatusListener implements SyncListener {
    final ContactsFragment owner;

    ScanStatusListener(final ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinished(final ProgressTracker tracker) {
        boolean startAnim = tracker.getState().equals(SyncState.SCANNING_CONTACTS);
        if (startAnim && owner.isOwnDeviceSelected) {
            if (owner.operationDialog != null) {
                owner.operationDialog.dismiss();
                owner.operationDialog = null;
            }
            if (owner.confirmationDialog != null) {
                owner.confirmationDialog.dismiss();
                owner.confirmationDialog = null;
            }
        }
        owner.deviceStatusView.setUpdating(startAnim);
    }
}
