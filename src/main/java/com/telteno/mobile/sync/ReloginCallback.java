/*
 * Login observer for a re-login that only writes a debug line on success or on failure; it uses
 * neither the exception nor the retry count.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.login.LoginObserver;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;

final class ReloginCallback implements LoginObserver {
    final SyncApplication application;

    ReloginCallback(SyncApplication application) {
        this.application = application;
    }

    @Override
    public final void onLoginSucceeded() {
        Logger.logDebug("SyncApplication", "reloginFsio succeeded.");
    }

    @Override
    public final void onLoginFailed(IOException e, int retries) {
        Logger.logDebug("SyncApplication", "reloginFsio failed.");
    }
}
