package com.telteno.mobile.backend.login;

import com.telteno.mobile.errors.SyncErrorClass;

import java.io.IOException;

/**
 * This class contains callback methods to handle login events.
 *
 */
final class ConnectionCallback implements LoginObserver {

    final UsersQueryCallback2 parent;

    ConnectionCallback(UsersQueryCallback2 usersQuery) {
        parent = usersQuery;
    }

    @Override
    public final void onLoginSucceeded() {
        // The request manager hears of the success first, so it sends the requests queued during
        // the relogin; then success is broadcast through the error channel with no exception.
        parent.owner.manager.requests.onLoginSucceeded();
        LoginManagerImpl.broadcastError(parent.owner.manager.context,
                SyncErrorClass.ERROR_CLASS_CONNECTION_ESTABLISHED, null);
    }

    @Override
    public final void onLoginFailed(IOException e, int status) {
        // The session is told of the failure before listeners hear of it, so its state is updated
        // first.
        parent.owner.manager.requests.onLoginFailed(e, status);
        LoginManagerImpl.broadcastError(parent.owner.manager.context,
                SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, e);
    }
}
