package com.telteno.mobile.sync.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.util.Logger;

/**
 * Receives (and handles) playback specific broadcasts: logout errors
 * and audio becoming noisy.
 */
final class PlaybackBroadcastReceiver extends BroadcastReceiver {

    /**
     * The fragment that handles changes when media is being streamed.
     */
    final FullScreenVideoFragment fragment;

    /**
     * Constructs a new {@link BroadcastReceiver} with an instance of {@link FullScreenVideoFragment}.
     *
     * @param fragment object reference to {@link FullScreenVideoFragment} to manage stream / playback
     */
    PlaybackBroadcastReceiver(FullScreenVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent msg) {

        String action = msg.getAction();
        // getAction may be null here, which throws.
        if (action.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {

            SyncError sErr = new SyncError(msg);
            SyncErrorClass errClass = sErr.getErrorClass();
            // Only logout errors affect playback; other error classes are ignored.
            if (errClass != null && errClass.equals(SyncErrorClass.ERROR_CLASS_LOGOUT)) {

                if (fragment.playerController != null) {
                    // Playback is stopped and not resumed after a logout.
                    fragment.playerController.stop();
                }
            }
        } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            if (fragment.playerController != null) {
                // Fragment playback state is paused only when the player reports that it paused.
                if (fragment.playerController.pause()) {
                    Logger.logDebug(FullScreenVideoFragment.TAG, "Headphones disconnected - audio becoming noisy so pausing play back.");
                    fragment.pausePlayback();
                }
            }
        }
    }
}
