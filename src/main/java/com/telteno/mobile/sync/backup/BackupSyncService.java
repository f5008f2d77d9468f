/*
 * Exposes one ContactsBackupSyncAdapter shared by every instance of this service: onCreate builds
 * it once, and onBind returns its sync adapter binder.
 */
package com.telteno.mobile.sync.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telteno.mobile.sync.util.Logger;

/*
 * Service for creating ContactsBackupSyncAdapter
 */
public class BackupSyncService extends Service {

    private static final Object lock = new Object();

    private static ContactsBackupSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {

        super.onCreate();
        Logger.logInfo("BackupSyncService", "Service created");
        // The static lock makes the null check and the creation one step, so concurrent creations
        // cannot build two adapters.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new ContactsBackupSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {

        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Logger.logInfo("BackupSyncService", "Service destroyed");
    }
}
