/*
 * Runnable that writes a debug line and then calls the application's cloud configuration check
 * each time it runs.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.Logger;

final class CloudConfigCheckRunnable implements Runnable {
    final SyncApplication application;

    CloudConfigCheckRunnable(SyncApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        Logger.logDebug("SyncApplication", "Scheduled cloud configuration check");
        this.application.checkCloudConfiguration();
    }
}
