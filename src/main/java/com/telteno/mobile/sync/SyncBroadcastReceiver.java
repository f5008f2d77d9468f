/*
 * Broadcast receiver for the application that pauses or resumes the UEB service and reinitializes
 * services when media is mounted. Two static factories build the filters it expects: one for
 * streaming state, SMS restore finished and the pause or resume actions, and one for media mounted
 * with a file data scheme. onReceive compares the action against each known action in turn.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.fullscreen.StreamingState;
import com.telteno.mobile.sync.messages.MessagesFragment;
import com.telteno.mobile.sync.util.Logger;

final class SyncBroadcastReceiver extends BroadcastReceiver {
    final SyncApplication application;

    /**
     * The byte parameter is ignored; this constructor only forwards to the private one.
     */
    SyncBroadcastReceiver(SyncApplication application, byte b) {
        this(application);
    }

    private SyncBroadcastReceiver(SyncApplication application) {
        this.application = application;
    }

    public static IntentFilter createSyncFilter() {
        IntentFilter currentFilter = new IntentFilter(FullScreenActivity.STREAMING_STATE_ACTION);
        currentFilter.addAction(MessagesFragment.ACTION_SMS_RESTORE_FINISHED);
        currentFilter.addAction(SyncApplication.PAUSE_PAUSEABLES);
        currentFilter.addAction(SyncApplication.RESUME_PAUSEABLES);
        return currentFilter;
    }

    public static IntentFilter createMediaMountedFilter() {
        IntentFilter currentFilter = new IntentFilter();
        // Media mount broadcasts carry a file URI, so without the file scheme this filter would
        // not match them.
        currentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        currentFilter.addDataScheme("file");
        return currentFilter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug("SyncApplication", "SyncApplicationBroadcastReceiver.onReceive " + action);
        // While streaming, the service is paused; once streaming stops, it is resumed.
        if (action.equals(FullScreenActivity.STREAMING_STATE_ACTION)) {
            if (StreamingState.getInstance().isStreaming()) {
                Logger.logDebug("SyncApplication", "Got " + action + ", streaming");
                this.application.pauseUebService();
            } else {
                Logger.logDebug("SyncApplication", "Got " + action + ", not streaming");
                this.application.resumeUebService();
            }
        } else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
            this.application.reinitializeServices();
        } else if (action.equals(MessagesFragment.ACTION_SMS_RESTORE_FINISHED)) {
            this.application.resumeUebService();
        } else if (action.equals(SyncApplication.PAUSE_PAUSEABLES)) {
            this.application.pauseUebService();
        } else if (action.equals(SyncApplication.RESUME_PAUSEABLES)) {
            this.application.resumeUebService();
        } else {
            Logger.logError("SyncApplication", "Unhandled broadcast received.");
        }
    }
}
