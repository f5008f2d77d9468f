/*
 * Each run builds a new VersionChecker from the backend API, a null second argument and the
 * operator ID string resource, then checks the installed app version read from preferences.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.versioncheck.VersionChecker;

final class VersionCheckRunnable implements Runnable {
    final SyncApplication application;

    VersionCheckRunnable(SyncApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        VersionChecker task = new VersionChecker(this.application.getBackendApi(), null, this.application.getApplicationContext().getString(R.string.OPERATOR_ID));
        task.checkVersion(ClientPreferences.getAppVersion(this.application.getApplicationContext()));
    }
}
