/*
 * Runnable that writes a debug line and then performs the application's user logout on whichever
 * thread runs it.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.Logger;

final class LogoutRunnable implements Runnable {
    final SyncApplication application;
    
    LogoutRunnable(SyncApplication application) {
        this.application = application;
    }
    
    @Override
    public final void run() {
        Logger.logDebug("SyncApplication", "Execute logout now");
        application.userLogout();
    }
}
