/*
 * Concrete login flow. Login opens the FSIO session with a ticket provider built from the stored
 * OneID token, and FsioLoginListener handles the result. When the FSIO session is lost,
 * onSessionLost either retries through relogin, which re-authenticates with OneID via
 * OneIdLoginListener, or gives up and reports failure. The static loginFailures counter, shared
 * with both listeners, limits the retries. Logout and resetTokens clear stored preferences and
 * invalidate both sessions so the next login starts fresh.
 */
package com.telteno.mobile.backend.login;

import android.content.Context;

import com.telteno.mobile.backend.fsio.FsioClient;
import com.telteno.mobile.backend.fsio.FsioException;
import com.telteno.mobile.backend.fsio.FsioTicketProvider;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.backend.oneid.OneidSession;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.AccountInfoSync;
import com.telteno.mobile.sync.FilterManager;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.util.Date;

public final class LoginManagerImpl extends LoginManager {
    /**
     * Static, so every instance shares it and it outlives a single login. It is reset on success,
     * on 404, on the logout paths and after giving up.
     */
    static int loginFailures = 0;
    /**
     * Each listener is created once per manager and reused for every FSIO open and every OneID
     * authentication.
     */
    private final FsioLoginListener fsioCallback = new FsioLoginListener(this);
    private final OneIdLoginListener oneIdCallback = new OneIdLoginListener(this);
    AccountInfoSync syncer = null;

    public LoginManagerImpl(final Context context, final OneidSession oneid, final FsioClient session) {
        super(context, oneid, session);
        ClientPreferences.markOneId3InUse();
        session.getCredentials().markRevoked();
        String seTokenAffiliate = ClientPreferences.getOneIdOperatorAffiliate();
        // The label is set here and again on each login, because the affiliate preference can
        // change between logins; resetTokens rewrites it.
        session.getCredentials().setLabel(seTokenAffiliate);

        if (Logger.isLoggingEnabled()) {
            Date expiry = ClientPreferences.getTokenExpiryDate();
            Date ref = ClientPreferences.getTokenRefreshDate();
            Logger.logDebug("LoginManagerImpl", "OneID token exp date: " + expiry + ", refresh date: " + ref);
        }

    }

    @Override
    public final void logout() {
        FilterManager.resetFilters();
        resetTokens();
        broadcastError(context, SyncErrorClass.ERROR_CLASS_LOGOUT, null);
    }

    @Override
    public final void login(LoginObserver o) {
        Logger.logVerbose("LoginManagerImpl", "login");

        // Stored before the session opens because FsioLoginListener calls this observer on both
        // outcomes.
        observer = o;
        final String token = ClientPreferences.getOneIdToken(context);

        Logger.logDebug("LoginManagerImpl", "fsioLogin");

        // Invalidating first drops any earlier session state so that open starts a new login.
        session.invalidate();

        final String seTokenAffiliate = ClientPreferences.getOneIdOperatorAffiliate();
        ((FsioClient) this.session).getCredentials().setLabel(seTokenAffiliate);

        Logger.logDebug("LoginManagerImpl", "fsioLogin, operator id: " + seTokenAffiliate);
        final FsioTicketProvider p = new FsioTicketProvider(token);
        session.open(p, fsioCallback);
    }

    @Override
    public final boolean isLoginOngoing() {
        Logger.logVerbose("LoginManagerImpl", "fsio login ongoing:" + session.isLoginPending() + ", oneid login ongoing:" + oneIdManager.isLoginPending());
        // A pending login on either side counts, so a OneID relogin in progress also reports a
        // login as ongoing.
        return oneIdManager.isLoginPending() || session.isLoginPending();
    }

    @Override
    public final void cancelLogin() {
        Logger.logVerbose("LoginManagerImpl", "cancelLogin");
        // Each side is cancelled only when its login is pending, so with nothing pending this call
        // does nothing.
        if (session.isLoginPending()) {
            session.cancelLogin();
        }
        if (oneIdManager.isLoginPending()) {
            oneIdManager.cancelLogin();
        }
    }

    @Override
    public final boolean isLoginNeeded() {
        String t = ClientPreferences.getOneIdToken(context);
        // true means we are not logged
        boolean loginNeeded = t == null || t.length() <= 0 || !session.isLoggedIn();
        if (!loginNeeded) {
            Date refresh = ClientPreferences.getTokenRefreshDate();
            ClientPreferences.getOneIdToken(context);

            // Even a logged-in session needs login once the refresh date has passed. In that case
            // this method invalidates the session and starts a OneID relogin, so callers who only
            // ask for the answer also trigger it.
            if (refresh.after(new Date())) {
                loginNeeded = false;
            } else {
                Logger.logDebug("LoginManagerImpl", "Oneid token past refresh date: " + refresh);
                session.invalidate();
                relogin();
                loginNeeded = true;
            }
        }
        Logger.logDebug("LoginManagerImpl", "isLoginNeeded: " + loginNeeded);
        return loginNeeded;
    }

    @Override
    public final void onSessionLost(IOException e) {
        Logger.logError("LoginManagerImpl", this.toString() +
                " fsioSessionLost: " + e.getMessage());
        // The session is invalidated on every path, whether the code retries or gives up.
        session.invalidate();

        if (e instanceof FsioException) {
            // Gives up when the token was revoked or after three counted failures; in
            // FsioLoginListener a single rejection often adds two to the counter.
            if (e.getMessage().startsWith("Token has been revoked") ||
                    ((FsioException) e).getError().getDetail().
                            equals("oneid_token_revoked") ||
                    LoginManagerImpl.loginFailures >= 3) {
                LoginManagerImpl.loginFailures = 0;
                SyncError.broadcast(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, e);
                observer.onLoginFailed(e, 0);
            } else {
                Logger.logError("LoginManagerImpl", "FSIO login failed, trying re-login.");
                LoginManagerImpl.loginFailures++;
                relogin();
            }
        } else {
            // Any error that is not an FsioException leads to a full logout with cleared tokens
            // instead of a retry.
            Logger.logError("LoginManagerImpl", "FSIO session lost, logging out.");
            LoginManagerImpl.loginFailures = 0;
            logout();
            observer.onLoginFailed(e, 0);
        }
    }

    @Override
    public final void relogin() {
        Logger.logDebug("LoginManagerImpl", "startRelogin");
        // Skipped while a OneID login is pending, so repeated calls start at most one
        // authentication.
        if (!oneIdManager.isLoginPending()) {
            final String token = ClientPreferences.getOneIdToken(context);
            oneIdManager.startAuthentication(token, oneIdCallback);
        }
    }

    @Override
    public final void checkValidity(final ValidityListener listener, TransferStats result) {
        // Answers synchronously from the given stats, without any backend call.
        listener.onValidity(isSubscriptionValid(result));
    }

    @Override
    public final void resetTokens() {
        Logger.logDebug("LoginManagerImpl", "resetTokensAndAllClientPreferences()");

        // Stored login data is cleared before both sessions are invalidated, so a later login
        // starts from the default affiliate and an empty email.
        ClientPreferences.clearLogin();
        ClientPreferences.setLoginEmail("");
        ClientPreferences.setCloudConfigDownloadAttemptTime(-1L);
        ClientPreferences.setOneIdOperatorAffiliate(context.getString(R.string.OPERATOR_ID));

        // reset oneid
        oneIdManager.invalidate();

        // regard that this session is destroyed so prepare for new login
        session.invalidate();
    }
}
