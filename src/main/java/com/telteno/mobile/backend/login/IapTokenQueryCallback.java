/*
 * Handles the reply to the OneID token command sent by LoginManager.queryIapToken and passes the
 * access token string to the caller's listener.
 */
package com.telteno.mobile.backend.login;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.backend.oneid.AccessToken;
import com.telteno.mobile.backend.oneid.OneidTokenCommand;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

final class IapTokenQueryCallback implements RequestCallback {
    final LoginManager manager;
    final IapTokenListener listener;

    IapTokenQueryCallback(LoginManager manager, IapTokenListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        Assert.assertNotNull(request);
        Assert.assertTrue(request instanceof OneidTokenCommand);

        OneidTokenCommand command = (OneidTokenCommand) request;
        final AccessToken token = (AccessToken) command.getResult();

        // A failed request and a successful one without an AccessToken both report null, so the
        // listener gets exactly one call either way and must treat null as failure.
        if (!request.isSuccessful() || token == null) {
            Logger.logError(LoginManager.TAG, "IaP transaction token -query failed.");
            listener.onIapToken(null);
        } else {
            listener.onIapToken(token.getAccessToken());
        }
    }
}
