/*
 * Background logout. doInBackground clears the application cache and database and empties the
 * contact, SMS and backup tables off the main thread. onPostExecute then hides the spinner tagged
 * with the activity's class name, unregisters the device using the restart flag, and calls
 * LogoutHelper.logout.
 */
package com.telteno.mobile.sync;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.backup.contacts.ContactBackupDb;
import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.backup.sms.SmsBackupDatabase;
import com.telteno.mobile.sync.util.ClientPreferences;

final class LogoutTask extends AsyncTask<Void, Void, Void> {

    private final FragmentActivity activity;
    private final boolean restart;

    LogoutTask(final FragmentActivity fragmentActivity, final boolean shouldRestart) {
        this.activity = fragmentActivity;
        this.restart = shouldRestart;
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        ((SyncApplication) SyncApplication.getAppContext()).cleanUpCacheAndDb();
        ContactBackupDb.dropTable(ContactBackupDb.getDatabase());
        SmsBackupDatabase.clearTable(SmsBackupDatabase.getDatabase());
        BackupDatabase.dropTable(BackupDatabase.getDatabase());
        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
        // The tag is the activity class name that DeviceFolderHelper uses when it shows the
        // spinner, so this hides that same dialog.
        SyncDialog.hideDialog(this.activity, this.activity.getClass().getName());
        ClientPreferences.unregisterDevice(this.restart);
        LogoutHelper.logout(this.activity);
        super.onPostExecute(result);
    }
}
