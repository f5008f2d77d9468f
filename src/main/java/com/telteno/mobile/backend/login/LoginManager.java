/*
 * Base for the login flow. It holds the Android context, the OneID session and the FSIO backend
 * session. It offers OneID queries whose replies return through IdpQueryCallback,
 * UsersQueryCallback and IapTokenQueryCallback to listeners supplied by the caller. It also
 * decides subscription validity from TransferStats and sends error broadcasts as intents. Login,
 * logout, relogin and session-loss handling are left to subclasses such as LoginManagerImpl, whose
 * login sets the observer field.
 */
package com.telteno.mobile.backend.login;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.FsioClient;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.backend.net.BackendSession;
import com.telteno.mobile.backend.oneid.CurrentUserRequest;
import com.telteno.mobile.backend.oneid.OneidDiscoveryCommand;
import com.telteno.mobile.backend.oneid.OneidSession;
import com.telteno.mobile.backend.oneid.OneidTokenCommand;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.util.Date;

public abstract class LoginManager {
    /**
     * Shared log tag; the callback classes in this package also log under it.
     */
    static final String TAG = LoginManager.class.getSimpleName();

    protected final Context context;
    protected final OneidSession oneIdManager;
    protected final BackendSession session;
    /**
     * Set by the subclass's login; the login listeners dereference it, so it must be set before
     * any login result arrives.
     */
    protected LoginObserver observer;
    /**
     * Assigned by FsioLoginListener after a successful FSIO login, from the application's backend
     * API.
     */
    protected LoginRequestManager requests;

    /**
     * The FSIO client is kept as a plain BackendSession; subclass code casts it back to FsioClient
     * to reach its credentials.
     */
    protected LoginManager(Context context, OneidSession oneid, FsioClient session) {
        this.context = context;
        this.oneIdManager = oneid;
        this.session = session;
    }

    public final void queryIdentityProvider(final IdpListener listener) {
        Logger.logDebug(TAG, "executeIdPQuery");
        // The app id and operator id come from string resources, so they are fixed for each build.
        final OneidDiscoveryCommand request = new OneidDiscoveryCommand(
                context.getString(R.string.ANDROID_ONEID_APP_ID),
                context.getString(R.string.OPERATOR_ID));

        oneIdManager.send(request, new IdpQueryCallback(this, listener));
    }

    public final void queryUsers(String token, final UsersListener listener) {
        oneIdManager.send(new CurrentUserRequest(token),
                new UsersQueryCallback(this, listener));
    }

    public final void queryIapToken(final IapTokenListener query) {
        Logger.logDebug(TAG, "executeIaPTransactiontokenQuery");

        Context c = SyncApplication.getAppContext();
        final String clientId = c.getResources().getString(R.string.IAP_TRANSACTION_CLIENT_ID);
        // The operator id resource also serves as the seToken argument.
        final String seToken = c.getResources().getString(R.string.OPERATOR_ID);
        final String seTokenAffiliate = ClientPreferences.getOneIdOperatorAffiliate();
        final String scopes = c.getResources().getString(R.string.IAP_TRANSACTION_VALIDATOR_ID);
        // Built from the stored OneID token, so a OneID login must already have saved one.
        final OneidTokenCommand request = new OneidTokenCommand(
                ClientPreferences.getOneIdToken(c), clientId, scopes, seToken, seTokenAffiliate);

        oneIdManager.send(request, new IapTokenQueryCallback(this, query));
    }

    /**
     * Checks whether the subscription in the result has not expired.
     *
     * @param result - from the FSIO query.
     * @return Returns if subscription is valid
     */
    public static boolean isSubscriptionValid(TransferStats result) {
        // Counts as expired only when the modified date is strictly before a Date built from
        // getAttempts() as epoch milliseconds. For example, a modified date at 1000 ms with
        // attempts 2000 is expired, and the method returns false. A null modified date or an equal
        // time counts as valid.
        Date subscriptionEndTime = result.getModifiedDate();
        Date currentTimePlusGraceDays = new Date(result.getAttempts());

        boolean subscriptionPast;
        if (subscriptionEndTime == null ||
                !subscriptionEndTime.before(currentTimePlusGraceDays)) {
            Logger.logDebug(TAG, "executeSubscriptionValidityCheck - RETURNS TRUE - NOT EXPIRED.");
            subscriptionPast = false;
        } else {
            Logger.logDebug(TAG, "executeSubscriptionValidityCheck - RETURNS FALSE - EXPIRED.");
            subscriptionPast = true;
        }

        return !subscriptionPast;
    }

    public static void notifySubscriptionExpired(Context c) {
        broadcastError(c, SyncErrorClass.ERROR_CLASS_SUBSCRIPTION_EXPIRED, null);
    }

    /**
     * Builds an intent with the sync error broadcast action, the error class name, the code
     * SyncError.errorCodeFor gives for error, and a flag asking to notify the user. Callers here
     * pass error as null too.
     */
    protected static void broadcastError(Context context, SyncErrorClass errorClass, final IOException error) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.telteno.mobile.sync.ERROR_BROADCAST");
        errorIntent.putExtra(SyncError.ERROR_CLASS_EXTRA, errorClass.name());
        errorIntent.putExtra(SyncError.ERROR_VALUE_EXTRA, SyncError.errorCodeFor(error).name());
        errorIntent.putExtra(SyncError.ERROR_SHOULD_NOTIFY_USER_EXTRA, true);

        context.sendBroadcast(errorIntent);
    }

    /**
     * Performs login to the backend.
     *
     * @param observer The observer to notify when login succeeds or fails.
     */
    public abstract void login(LoginObserver observer);

    public abstract boolean isLoginOngoing();

    public abstract void logout();

    public abstract void cancelLogin();

    public abstract void checkValidity(ValidityListener listener, TransferStats accountInfos);

    public abstract boolean isLoginNeeded();

    public abstract void onSessionLost(IOException e);

    public abstract void relogin();

    public abstract void resetTokens();
}
