/*
 * Keeps the offline flag, the offline storage directory and the offline reason in static fields.
 * requestOfflineState and requestOnlineState both go through applyOfflineState, which broadcasts
 * and refreshes account info only on a real transition. updateOfflineState sets the flag directly
 * from connectivity, with no broadcast. setBaseDirectory must run before the path getters, because
 * offlinePath starts as null. Online requests are throttled to one per five seconds, and a request
 * that comes too early is retried later through a Handler.
 */
package com.telteno.mobile.sync.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.ConnectivityBroadcastReceiver;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.Date;

public final class OfflineState {
    public static String getOfflinePath() {
        return offlinePath;
    }

    public static String getMediaPath(ContentMedia media) {
        // This relies on offlinePath ending in a separator, which setBaseDirectory ensures, so the
        // hash key becomes a child entry of the offline directory.
        return offlinePath + media.hashKey;
    }

    public static boolean isOffline() {
        return offline;
    }
    
    public static void requestOfflineState(OfflineReason reason) {
        Logger.logDebug("OfflineState", "Offline state requested with reason: " + reason);
        OfflineState.reason = reason;
        // The reason is stored even when the app is already offline, although applyOfflineState
        // then returns early without broadcasting.
        applyOfflineState(true);
    }
    
    public static void setBaseDirectory(File path) {
        File offlineDir = new File(path + File.separator + "offline" + File.separator);
        
        if (!offlineDir.exists()) {
            offlineDir.mkdirs();
        }
        
        // The trailing separator is what lets getMediaPath append a hash key by plain
        // concatenation.
        offlinePath = offlineDir.getAbsolutePath() + File.separator;
    }
    
    public static void updateOfflineState() {
        // This sets the flag directly, so listeners get no BROADCAST_OFFLINE_STATE_CHANGED and
        // account info is not refreshed.
        if (ConnectivityBroadcastReceiver.isOnline()) {
            offline = false;
        } else {
            offline = true;
        }
    }
    
    public final void requestOnlineState() {
        Logger.logDebug("OfflineState", "Online state requested.");

        // This only logs; the request still goes on to the connectivity check.
        if (!isOffline()) {
            Logger.logDebug("OfflineState", "Ignoring online request as already online.");
        }
        
        if (ConnectivityBroadcastReceiver.isConnected()) {
            // Example: if the last request was at 10000 ms, a request at 12000 ms is deferred by
            // 3000 ms, while one at 15001 ms goes through.
            long minRequestTime = lastOnlineRequestTime + ONLINE_REQUEST_DELAY_MS;
            Date currentDateTime = new Date();
            
            if (currentDateTime.getTime() > minRequestTime) {
                lastOnlineRequestTime = currentDateTime.getTime();
                // Cancels any deferred retry, since this request takes its place.
                handler.removeCallbacks(onlineRequestRunnable);
                reason = OfflineReason.NO_REASON;
                applyOfflineState(false);
            } else {
                Logger.logDebug("OfflineState", "Delaying online request as too close to previous request.");
                handler.postDelayed(onlineRequestRunnable, minRequestTime - currentDateTime.getTime());
            }
        } else {
            Logger.logDebug("OfflineState", "Ignoring online request as no network.");
        }
    }
    
	public static String getNotificationTitle(Context context) {
	    // CONNECTION_WHILE_ROAMING_NOT_ALLOWED has no case of its own, so it falls to the default
	    // title, the same one used for NO_REASON.
	    switch (reason) {
        case NO_REASON:
            return context.getString(R.string.OFFLINE_NOTIFICATION_TITLE_SERVICE_NOT_AVAILABLE);
        case NETWORK_NOT_AVAILABLE:
            return context.getString(R.string.OFFLINE_NOTIFICATION_TITLE_CONNECTION_NOT_AVAILABLE);
        case WIFI_NOT_AVAILABLE:
            return context.getString(R.string.OFFLINE_NOTIFICATION_TITLE_MOBILE_DATA_BLOCKED);
        default:
            return context.getString(R.string.OFFLINE_NOTIFICATION_TITLE_SERVICE_NOT_AVAILABLE);
        }
	}
	
	public static void sendOfflineUpdate(Context context) {
        // Nothing is broadcast while online.
        if (offline) {
            Intent intent = new Intent(BROADCAST_OFFLINE_UPDATE_STATE);
            context.sendBroadcast(intent);
        }
    }
    
    private static void applyOfflineState(final boolean offline) {
        // Repeated requests for the same state are no-ops, with no broadcast and no account
        // refresh.
        if (offline == OfflineState.offline) {
            Logger.logDebug("OfflineState", "Offline mode already " + offline);
            return;
        }

        OfflineState.offline = offline;
        Logger.logDebug("OfflineState", OfflineState.offline ? "State changed to OFFLINE" : "State changed to ONLINE");

        Context context = SyncApplication.getAppContext();
        Intent intent = new Intent(BROADCAST_OFFLINE_STATE_CHANGED);
        context.sendBroadcast(intent);

        if (!OfflineState.offline) {
            SyncApplication.refreshAccountInfoIfOnline();
        }
    }

    private static String offlinePath = null;
    
    /**
     * Defaults to false, so the app counts as online until a request or updateOfflineState changes
     * it.
     */
    private static boolean offline;
    
    /**
     * Static, so the throttle is shared by every instance, while each instance has its own handler
     * and runnable.
     */
    private static long lastOnlineRequestTime = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so that
     * thread must have one.
     */
    private final Handler handler = new Handler();
    private final Runnable onlineRequestRunnable = new OnlineRequestRunnable(this);
    
    private static OfflineReason reason = OfflineReason.NO_REASON;
    
    private static final long ONLINE_REQUEST_DELAY_MS = 5000;
    
    public static final String BROADCAST_OFFLINE_STATE_CHANGED = "com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED";
    public static final String BROADCAST_OFFLINE_UPDATE_STATE = "com.telteno.mobile.sync.offline.OfflineState.OFFLINE_UPDATE_STATE";
}
