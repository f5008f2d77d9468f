/*
 * Handles the reply to the CurrentUserRequest sent by LoginManager.queryUsers and unpacks the
 * OneIdUser into separate values for the listener. The listener is called exactly once per reply.
 * When the request failed or returned no user, it receives nulls and a zero validTo instead of an
 * error.
 */
package com.telteno.mobile.backend.login;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.backend.oneid.CurrentUserRequest;
import com.telteno.mobile.backend.oneid.OneIdUser;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;

import junit.framework.Assert;

final class UsersQueryCallback implements RequestCallback {
    final LoginManager manager;
    final UsersListener listener;

    UsersQueryCallback(LoginManager manager, UsersListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        Logger.logVerbose(LoginManager.TAG, "Users -query request done.");
        Assert.assertNotNull(request);
        Assert.assertTrue(request instanceof CurrentUserRequest);

        CurrentUserRequest r = (CurrentUserRequest) request;
        final OneIdUser user = (OneIdUser) r.getResult();
        // An unsuccessful request and a missing user share this path; the logs below record
        // whichever of the failure exception and the missing user applies, and both may appear.
        if (!request.isSuccessful() || user == null) {
            Logger.logError(LoginManager.TAG, "OneID Users -query failed, response code: " + request.getStatusCode());

            final IOException error = request.getFailure();
            if (error != null) {
                Logger.logError(LoginManager.TAG, "Users -query failure reason: " + error.getMessage());
            }

            if (user == null) {
                Logger.logError(LoginManager.TAG, "Users -query response was not received.");
            }

            listener.onUsers(null, 0, null, null, null);
        } else {
            listener.onUsers(user.getOneIdId(),
                    user.getValidTo(),
                    user.getUserName(),
                    user.getOperatorId(),
                    user.getAccountCategory());
        }
    }
}
