/*
 * Reacts to the outcome of the FSIO session opening started by LoginManagerImpl.login. On success
 * it clears the shared failure counter, tells the manager's observer, and starts an
 * AccountInfoSync whose result goes to SubscriptionCheckListener. On failure it sorts the HTTP
 * codes. Token and ticket mismatches, 401, 403 and the 107 bad-request case increase the counter
 * and hand over to onSessionLost, which chooses between relogin and giving up. A 404 logs out.
 * Every path that does not return ends by reporting the failure to the observer.
 */
package com.telteno.mobile.backend.login;

import com.telteno.mobile.backend.fsio.FsioClient;
import com.telteno.mobile.backend.fsio.FsioException;
import com.telteno.mobile.backend.fsio.FsioSession;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.errors.SyncErrorCode;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.AccountInfoSync;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import junit.framework.Assert;

final class FsioLoginListener implements com.telteno.mobile.backend.net.LoginObserver {
    final LoginManagerImpl manager;

    FsioLoginListener(LoginManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoginSuccess() {
        Logger.logVerbose("LoginManagerImpl", toString() + " - FSIO login succeeded");
        Assert.assertNotNull(manager.observer);
        // The counter is static and shared with onSessionLost, so clearing it here makes the next
        // run of failures start from zero.
        LoginManagerImpl.loginFailures = 0;
        manager.observer.onLoginSucceeded();
        // Stores the application's backend API in the manager before the syncer is built on it.
        manager.requests = ((SyncApplication) SyncApplication.getAppContext()).getBackendApi();
        manager.syncer = new AccountInfoSync(manager.requests, 0);
        Assert.assertNotNull(manager.syncer);
        // Registered before refresh() is called, so the listener is in place when the refresh
        // reports account info.
        manager.syncer.addListener(new SubscriptionCheckListener(manager));
        manager.syncer.refresh();
    }

    @Override
    public final void onLoginFailure(IOException e, int errorCode) {
        Logger.logError("LoginManagerImpl", this.toString() + " - FSIO login failed: " + errorCode + ", " + e.getMessage());

        // Only these four codes get special handling; any other code, such as 500, goes straight
        // to the observer call at the end.
        if (errorCode == HttpsURLConnection.HTTP_UNAUTHORIZED ||
                errorCode == HttpsURLConnection.HTTP_BAD_REQUEST ||
                errorCode == HttpsURLConnection.HTTP_FORBIDDEN ||
                errorCode == HttpsURLConnection.HTTP_NOT_FOUND) {

            // Sentinel for no FSIO error code; it never equals 107, so a bad request without an
            // FsioException falls to the final else branch.
            int fsioError = Integer.MIN_VALUE;
            if (e instanceof FsioException) {
                fsioError = ((FsioException) e).getError().getCode();
            }

            if (e instanceof FsioException && FsioException.mapToErrorCode((FsioException) e) == SyncErrorCode.ERROR_TOKEN_AND_TICKET_NOT_MATCHING) {
                // ticket has expired
                Logger.logError("LoginManagerImpl", "fsio/sebe ticket expired, error: " + fsioError);
                // The counter rises here and again in onSessionLost, so each such failure counts
                // twice: from 0, a first failure leaves it at 2 and relogins, and a second reaches
                // 3, after which onSessionLost gives up.
                LoginManagerImpl.loginFailures++;
                manager.onSessionLost(e);
                // Returns so the observer is not told here; onSessionLost either retries through
                // relogin or reports the failure itself.
                return;
            } else if (errorCode == HttpsURLConnection.HTTP_UNAUTHORIZED ||
                    errorCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                // token or login is not working anymore
                Logger.logError("LoginManagerImpl", "Authorization error," + errorCode + ", try to relogin");
                // If e is not an FsioException, onSessionLost logs out instead of retrying and
                // resets this increment.
                LoginManagerImpl.loginFailures++;
                manager.onSessionLost(e);
                return;
            } else if (errorCode == HttpsURLConnection.HTTP_NOT_FOUND) {
                // user not found
                Logger.logError("LoginManagerImpl", "User not found error," + errorCode + ", logout immediately");
                // No retry for this case: the counter is cleared, logout resets tokens and
                // broadcasts a logout, and the observer is still notified below.
                LoginManagerImpl.loginFailures = 0;
                manager.logout();
            } else if (errorCode == HttpsURLConnection.HTTP_BAD_REQUEST &&
                    fsioError == 107) {
                // invalid device id
                final FsioSession session = ((FsioClient) manager.session).getCredentials();
                Logger.logError("LoginManagerImpl", "invalid id error, likely the device \"" + session.getToken2() + "\" is deleted, try to relogin");
                // Clears the session's token before onSessionLost attempts the relogin.
                session.setToken(null);
                LoginManagerImpl.loginFailures++;
                manager.onSessionLost(e);
                return;
            } else {
                // Other errors are reported as a lost connection.
                SyncError.broadcast(SyncErrorClass.ERROR_CLASS_CONNECTION_LOST, e);
            }
        }
        // Reached for codes outside the four handled ones, after the 404 logout, and after the
        // connection-lost broadcast.
        manager.observer.onLoginFailed(e, errorCode);
    }
}
