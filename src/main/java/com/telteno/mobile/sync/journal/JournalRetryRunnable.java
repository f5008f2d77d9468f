/*
 * Schedules a delayed retry of the local data store update after a journal failure. When run, it
 * resets the failure count if offline, shows a server-response error after five failures, or else
 * starts another update. It never reposts itself, so each retry needs another startRetry call.
 */
package com.telteno.mobile.sync.journal;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * Runnable to start the journal retry process
 */
public final class JournalRetryRunnable implements Runnable {

    private static final long JOURNAL_RETRY_INTERVAL = 5000; // ms

    private FragmentActivity activity;
    /**
     * Static, so all instances share one handler and one pending retry.
     */
    private static Handler retryHandler;

    public final void startRetry(FragmentActivity activity) {
        Logger.logDebug("JournalRetryRunnable", "startJournalRetry");

        this.activity = activity;

        if (retryHandler == null) {
            // Created without a Looper argument, it binds to the calling thread, so run executes
            // there.
            retryHandler = new Handler();
        }

        // Drops any retry still pending, from any instance, so only one delayed run remains.
        retryHandler.removeCallbacksAndMessages(null);
        retryHandler.postDelayed(this, JOURNAL_RETRY_INTERVAL);
    }

    @Override
    public void run() {
        Assert.assertNotNull(retryHandler);

        SyncApplication appContext = (SyncApplication)SyncApplication.getAppContext();
        if (OfflineState.isOffline() == true) {
            Logger.logDebug("JournalRetryRunnable", "Client is in offline mode. Stop retrying journal update.");
            appContext.getLocalDataStore().resetFailureCount();
        } else if (activity != null) {
            int count = appContext.getLocalDataStore().getFailureCount();
            // The count is only read here; at five or more the error is shown instead of updating.
            if (count >= 5) {
                Logger.logDebug("JournalRetryRunnable", "Max journal retries done. Show error");
                MainActivity.showJournalNetworkError(activity, activity.getString(R.string.ERROR_BAD_SERVER_RESPONSE));
            } else {
                Logger.logDebug("JournalRetryRunnable", "Retrying journal update. Count: " + count);
                appContext.getLocalDataStore().update();
            }
        }
    }
}
