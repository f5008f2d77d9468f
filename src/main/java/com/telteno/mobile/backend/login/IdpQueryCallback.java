/*
 * Handles the reply to the OneID discovery command sent by LoginManager.queryIdentityProvider. A
 * usable response hands its provider list to the listener. Otherwise the login is cancelled and a
 * login-failed error is broadcast, and the listener is never called.
 */
package com.telteno.mobile.backend.login;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.backend.oneid.OneidDiscoveryCommand;
import com.telteno.mobile.backend.oneid.ProviderDiscovery;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;

import junit.framework.Assert;

final class IdpQueryCallback implements RequestCallback {
    final LoginManager manager;
    final IdpListener listener;

    IdpQueryCallback(LoginManager manager, IdpListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        Assert.assertNotNull(request);
        Assert.assertTrue(request instanceof OneidDiscoveryCommand);

        final OneidDiscoveryCommand command = (OneidDiscoveryCommand) request;
        ProviderDiscovery response = (ProviderDiscovery) command.getResult();

        if (!request.isSuccessful() || response == null) {
            Logger.logError(LoginManager.TAG, "No response from OneID for IdP -query, so cancelling login.");
            // In LoginManagerImpl this cancels whichever of the FSIO and OneID logins is pending.
            manager.cancelLogin();

            final IOException failure = request.getFailure();
            // A fallback exception is built when the request holds no failure, so the broadcast
            // always carries a cause.
            final IOException error = failure == null ? new IOException("OneID Idp query failed.")
                    : failure;

            SyncError.broadcast(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, error);
        } else {
            listener.onIdpResult(response.getProviders());
        }
    }
}
