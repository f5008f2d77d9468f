/*
 * Delayed task that AccountInfoSync posts on its handler; when run it retries refresh, then clears
 * pendingRunnable so a later refresh can post another.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.Logger;

final class AccountInfoSyncRunnable implements Runnable {
    final AccountInfoSync owner;
    final long scheduledAtMillis;

    AccountInfoSyncRunnable(AccountInfoSync owner, long scheduledAtMillis) {
        this.owner = owner;
        this.scheduledAtMillis = scheduledAtMillis;
    }

    @Override
    public final void run() {
        Logger.logDebug(AccountInfoSync.TAG, "run, now: " + scheduledAtMillis);
        owner.refresh();
        owner.pendingRunnable = null;
    }
}
