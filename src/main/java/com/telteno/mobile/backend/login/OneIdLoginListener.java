/*
 * Handles the result of a OneID re-authentication started by LoginManagerImpl.relogin. On success
 * it saves the new token and stores token dates derived from its expiry, then queries the current
 * user through UsersQueryCallback2. On failure it reports to the manager's observer. A 401 also
 * broadcasts a login-failed error.
 */
package com.telteno.mobile.backend.login;

import com.telteno.mobile.backend.oneid.OneidError;
import com.telteno.mobile.backend.oneid.OneidException;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.util.Date;

final class OneIdLoginListener implements com.telteno.mobile.backend.net.LoginObserver {
    final LoginManagerImpl manager;

    OneIdLoginListener(LoginManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoginSuccess() {
        Logger.logVerbose("LoginManagerImpl", toString() + " - OneId login succeeded");
        String oneid = manager.oneIdManager.getCredentials().getToken();
        Date expiryDate = manager.oneIdManager.getCredentials().getExpiry();
        ClientPreferences.setOneIdToken(oneid);
        ClientPreferences.setTokenDates(expiryDate);
        // The token is read back from preferences, so the users query runs with the value that was
        // just stored.
        manager.queryUsers(ClientPreferences.getOneIdToken(manager.context), new UsersQueryCallback2(this));
    }

    @Override
    public final void onLoginFailure(IOException e, int errorCode) {
        Logger.logWarn("LoginManagerImpl", this.toString() +
                " - OneId relogin failed.");
        manager.observer.onLoginFailed(e, errorCode);
        // Only 401 gets the extra broadcast; other codes reach only the observer.
        if (errorCode == 401) {
            LoginManagerImpl.broadcastError(manager.context, SyncErrorClass.ERROR_CLASS_LOGIN_FAILED,
                    new OneidException("OneID relogin failed.", OneidError.NOT_AUTHORIZED));
        }
    }
}
