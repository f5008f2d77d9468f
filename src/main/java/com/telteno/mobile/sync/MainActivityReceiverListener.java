/*
 * Dialog listener that, whatever the result code, restarts the sync manager by stopping it and
 * then starting it again.
 */
package com.telteno.mobile.sync;

class ReceiverSyncListener extends SyncDialog.SyncDialogListener {
    final MainActivityReceiver mReceiver;

    ReceiverSyncListener(final MainActivityReceiver receiver) {
        mReceiver = receiver;
    }

    @Override
    public void onSyncResult(final int resultCode) {
        SyncApplication.getSyncManager().stop();
        SyncApplication.getSyncManager().start();
    }
}
