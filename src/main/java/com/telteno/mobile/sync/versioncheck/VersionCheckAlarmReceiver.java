package com.telteno.mobile.sync.versioncheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

/**
 * Minimum supported client version information wake alarm receiver
 * Periodic alarm listener. Listens for alarm set by VersionChecker every 24 hours.
 */
public class VersionCheckAlarmReceiver extends BroadcastReceiver {
    
    private static final String TAG = "VersionCheckAlarmReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is done when the application context is not available; the check is then skipped
        // until it is next started.
        Logger.logDebug(TAG, "onReceive");

        // Start version check when alarm triggers
        if (SyncApplication.getAppContext() != null) {
            ((SyncApplication) SyncApplication.getAppContext()).scheduleVersionCheck();
        }
    }
}
