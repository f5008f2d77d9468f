/*
 * Reacts to preferences finishing loading by asking the application to register the contact sync
 * account, and logs an error when that reports false.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.BackupTargets;
import com.telteno.mobile.sync.util.Logger;

final class AccountRegistrationCallback extends BackupTargets {
    final SyncApplication application;

    AccountRegistrationCallback(SyncApplication application) {
        this.application = application;
    }

    @Override
    public final void onPreferencesLoaded() {
        if (!this.application.configureContactSync()) {
            Logger.logError("SyncApplication", "Failed to register sync account");
        }
        // Runs even after a failed registration, so the failure is only logged and not retried
        // from here.
        this.application.contactSyncTask.unregister();
    }
}
