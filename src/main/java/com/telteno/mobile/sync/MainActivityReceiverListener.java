package com.telteno.mobile.sync;

class ReceiverSyncListener extends SyncDialog.SyncDialogListener {
    final MainActivityBroadcastReceiver mReceiver;

    ReceiverSyncListener(final MainActivityBroadcastReceiver receiver) {
        mReceiver = receiver;
    }

    @Override
    public void onSyncResult(final int resultCode) {
        // The sync manager is cancelled before starting, so a running sync restarts.
        SyncApplication.getSyncManager().cancel();
        SyncApplication.getSyncManager().start();
    }
}
