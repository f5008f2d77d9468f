/*
 * Receives the account info fetched after a successful FSIO login and broadcasts either a
 * subscription-expired error or a connection-established event.
 */
package com.telteno.mobile.backend.login;

import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.AccountInfoListener;
import com.telteno.mobile.sync.util.Logger;

final class SubscriptionCheckListener implements AccountInfoListener {
    final LoginManagerImpl manager;

    SubscriptionCheckListener(LoginManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onAccountInfoUpdated(TransferStats result) {
        // A null result is not treated as expired: like a valid subscription, it leads to the
        // connection-established broadcast.
        if (result != null && !LoginManagerImpl.isSubscriptionValid(result)) {
            Logger.logVerbose("LoginManagerImpl", "Validity check told subscription has expired, so logout.");
            // Subscription expired so notify the user about it!
            LoginManagerImpl.notifySubscriptionExpired(manager.context);
        } else {
            // Check went fine, so send notification
            LoginManagerImpl.broadcastError(manager.context,
                    SyncErrorClass.ERROR_CLASS_CONNECTION_ESTABLISHED, null);
        }
    }
}
