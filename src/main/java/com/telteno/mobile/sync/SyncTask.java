/*
 * Base for periodic backend refreshes, holding the request manager, a Handler for delayed retries,
 * the request in flight and the posted retry runnable. Subclasses and their runnables read and
 * write these fields directly, and isRefreshDue decides when a new send is allowed.
 */
package com.telteno.mobile.sync;

import android.os.Handler;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.util.Logger;

public abstract class SyncTask {

    private static final String TAG = SyncTask.class.getSimpleName();

    public final LoginRequestManager requestManager;
    protected final Handler handler;
    public FsioV2Request currentRequest;
    public Runnable pendingRunnable;

    protected SyncTask(LoginRequestManager requestManager) {
        this.requestManager = requestManager;
        // The no-argument Handler binds to the constructing thread's Looper, so tasks must be
        // built on a thread that has one.
        handler = new Handler();
    }

    public void cancel() {
        if (currentRequest != null) {
            Logger.logDebug(TAG, "canceling req");
            requestManager.cancelRequest(currentRequest);
        }

        if (pendingRunnable != null) {
            Logger.logDebug(TAG, "canceling runnable");
            handler.removeCallbacks(pendingRunnable);
        }
    }

    public static boolean isRefreshDue(long now, long lastRefreshMillis, long lastSuccessMillis, long refreshIntervalMillis) {
        // The later of the last send and the last success starts the wait. For example, with a
        // last send at 1000, a last success at 4000 and an interval of 300000, a refresh is due
        // from now = 304000.
        long lastTrigger = Math.max(lastRefreshMillis, lastSuccessMillis);

        boolean isRefreshDue = now >= lastTrigger + refreshIntervalMillis;

        if (isRefreshDue) {
            Logger.logDebug(TAG, "resync needed, ms since last: " + (now - lastTrigger));
        }

        return isRefreshDue;
    }
}
