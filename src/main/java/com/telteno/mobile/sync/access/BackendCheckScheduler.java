package com.telteno.mobile.sync.access;

import android.os.Handler;
import android.util.Pair;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncTask;
import com.telteno.mobile.sync.util.Logger;

/**
 * <p>
 * {@link BackendCheckScheduler} class schedules the executing of
 * {@link RetrieveAccountCommand}. A backend check will be performed first after
 * a random delay. Upon receiving the response, next command will be executed
 * after a (longer) random delay.
 * </p>
 * <p/>
 * <p>
 * Note that there is only one {@link RetrieveAccountCommand} at a time. This
 * {@link SyncTask} ensures that a new request will be scheduled only if the
 * previous one has been received and processed.
 * </p>
 *
 */
public class BackendCheckScheduler extends SyncTask implements RequestCallback {
    private static final String TAG = BackendCheckScheduler.class.getSimpleName();
    /**
     * Holds the check count (Integer) and the delay in ms (Long). Null means the next check is the
     * first one.
     */
    private Pair checkInfo; 

    /**
     * @param requestManager Back-end access interface
     */
    public BackendCheckScheduler(LoginRequestManager requestManager) {
        super(requestManager);
    }

    public final void scheduleCheck() {
        Handler targetHandler = handler;
        ScheduledCheckTask task = new ScheduledCheckTask(this);
        if ( checkInfo == null ) {
            // First check waits 5 to 10 minutes (300000 ms plus up to 300000 more).
            checkInfo = new Pair ( 1, 300000l + (long) ( Math.random() * 300000l ) );
        } else {
            long delay;
            // Checks 2 and 3 wait 10 to 15 minutes; from check 4 on, the wait is 30 to 35 minutes.
            if ( ((Integer)checkInfo.first).intValue() < 3 ) {
                delay = 600000l; // 10 minutes
            } else {
                delay = 1800000l; // 30 minutes
            }
            checkInfo = new Pair ( ((Integer)checkInfo.first).intValue() + 1, delay + (long) ( Math.random() * 300000l ) );
        }
        Logger.logDebug(TAG, "Check nr."+ ((Integer)checkInfo.first)+", delay for: " + checkInfo.second);
        targetHandler.postDelayed(task, ((Long)checkInfo.second).longValue());
    }

    public final boolean hasPendingCheck() {
        // Only reports messages with what code 0 on the handler.
        return handler.hasMessages(0);
    }

    @Override
    public final void cancel() {
        Logger.logDebug(TAG, "cancel");
        super.cancel();
        // Resets the count, so the next schedule starts again with the short first delay.
        checkInfo = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.telteno.mobile.backend.net.RequestCallback#onRequestDone(com.telteno
     * .mobile.backend.net.BackendRequest)
     */
    @Override
    public final void onRequestDone(final BackendRequest request) {
        Logger.logDebug(TAG, "Request executed.");
        currentRequest = null;
        // Polling continues only while some key still blocks writing.
        if (!WriteAccessManager.isFullyWritable()) {
            scheduleCheck();
        }
    }

}
