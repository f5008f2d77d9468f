/*
 * Dialog listener that, for any result code, wipes cache and database and then starts a fresh
 * local data store update.
 */
package com.telteno.mobile.sync;

final class SyncRestartListener extends SyncDialog.SyncDialogListener {

    @Override
    public void onSyncResult(final int resultCode) {
        SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
        application.cleanUpCacheAndDb();
        application.getLocalDataStore().update();
    }
}
