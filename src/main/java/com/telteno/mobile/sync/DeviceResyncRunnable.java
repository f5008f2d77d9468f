/*
 * Delayed task DeviceResyncTask posts when a resync is not yet due; it calls refresh and then
 * clears pendingRunnable so another can be posted.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.Logger;

final class DeviceResyncRunnable implements Runnable {
    final DeviceResyncTask owner;
    final long scheduledAtMillis;

    DeviceResyncRunnable(DeviceResyncTask owner, long scheduledAtMillis) {
        this.owner = owner;
        this.scheduledAtMillis = scheduledAtMillis;
    }

    @Override
    public final void run() {
        Logger.logDebug(DeviceResyncTask.TAG, "run, now: " + scheduledAtMillis);
        owner.refresh();
        owner.pendingRunnable = null;
    }
}
