/*
 * Fails every request queued in the owning LoginRequestManager, using logout semantics, when the
 * manager's handler runs it.
 */
package com.telteno.mobile.backend.login;

final class FlushRunnable implements Runnable {
    final LoginRequestManager owner;

    FlushRunnable(LoginRequestManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LoginRequestManager.abortRequests(owner.queuedRequests, true);
    }
}
