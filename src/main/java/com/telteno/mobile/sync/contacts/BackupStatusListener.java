/*
 * Reacts to state changes of the contact backup tracker for a ContactsFragment. While a contacts
 * backup runs and the own device is selected, it dismisses any open operation or confirmation
 * dialog. The own-device row animates exactly while the state is BACKING_UP_CONTACTS, and on
 * COMPLETED the device list is downloaded again and redrawn.
 */
package com.telteno.mobile.sync.contacts;

import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncListener;
import com.telteno.mobile.sync.notification.SyncState;

final class BackupStatusListener implements SyncListener {
    final ContactsFragment owner;

    BackupStatusListener(final ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinished(final ProgressTracker tracker) {
        final boolean startAnim = tracker.getState().equals(SyncState.BACKING_UP_CONTACTS);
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

        if (tracker.getState().equals(SyncState.COMPLETED)) {
            // Releasing first makes loadDeviceList create and restart a new downloader instead of
            // reattaching to the old one.
            ContactsFragment.releaseDeviceListLoader();
            owner.loadDeviceList();
            owner.refresh();
        }
    }
}
