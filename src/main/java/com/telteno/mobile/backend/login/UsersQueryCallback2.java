package com.telteno.mobile.backend.login;

import android.content.Context;

import com.telteno.mobile.backend.oneid.OneidError;
import com.telteno.mobile.backend.oneid.OneidException;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

/**
 * Callback for the users query. On success it stores the account details and starts a login.
 *
 */
final class UsersQueryCallback2 implements UsersListener {

    final OneIdLoginListener owner;

    UsersQueryCallback2(OneIdLoginListener listener) {
        owner = listener;
    }

    /**
     * This method will fire when the users query request returns. At this point the user's UUID
     * will have been retrieved or not, and account type information will be known or not.
     *
     * @param uuid                 The user's UUID.
     * @param accessTokenExpiry    The access token expiry time, unit is milliseconds.
     * @param userEmail            The user's email.
     * @param operatorIdAffiliate  The affiliate operator id.
     * @param accountCategory      The account's category.
     */
    @Override
    public final void onUsers(String uuid, long accessTokenExpiry, String userEmail,
                              String operatorIdAffiliate, String accountCategory) {
        // Fire a login attempt only if the users query succeeded.
        if (uuid != null) {
            // The UUID is stored before anything else so it is kept even if a later preference
            // write or the login fails.
            ClientPreferences.setUuid(uuid);
            // The expiry is taken as epoch milliseconds; 0 would give the epoch start, not "no
            // expiry".
            Date accountExpiry = new Date(accessTokenExpiry);

            Context context =  owner.manager.context;
            // The local context is read but never passed on; preferences are written through
            // static calls.
            ClientPreferences.setTokenDates(accountExpiry);

            if (userEmail != null) {
                context = owner.manager.context;
                ClientPreferences.setLoginEmail(userEmail);
            }
            // A null affiliate id leaves the stored value in place, so an earlier or default id
            // stays in use.
            if (operatorIdAffiliate == null) {
                Logger.logWarn("LoginManagerImpl", "affiliate operator id is null, " +
                        "using the old default operator id " + ClientPreferences.getOneIdOperatorAffiliate()
                        + " for now.");
            } else {
                Logger.logDebug("LoginManagerImpl", "affiliate operator id: " + operatorIdAffiliate);
                ClientPreferences.setOneIdOperatorAffiliate(operatorIdAffiliate);
            }

            // Like the affiliate id, a null category keeps whatever category is already stored.
            if (accountCategory == null) {
                Logger.logWarn("LoginManagerImpl", "account category is null, " +
                        "using the default account category " + ClientPreferences.getAccountCategory()
                        + " for now.");
            } else {
                Logger.logDebug("LoginManagerImpl", "account category: " + accountCategory);
                ClientPreferences.setAccountCategory(accountCategory);
            }

            // The backend session is replaced before login so the login and its callbacks use the
            // current API object.
            SyncApplication app = (SyncApplication)SyncApplication.getAppContext();
            owner.manager.requests = app.getBackendApi();
            owner.manager.login(new ConnectionCallback(this));
        } else {
            // A null UUID is the only failure signal here; the other arguments are ignored in that
            // case.
            Logger.logDebug("LoginManagerImpl", "Users query after OneID relogin failed.");
            OneidException e = new OneidException("Users query failed.", OneidError.NO_UUID_FROM_USERS_QUERY);
            LoginManagerImpl.broadcastError(owner.manager.context, SyncErrorClass.ERROR_CLASS_LOGIN_FAILED,
                    e);
        }
    }
}
