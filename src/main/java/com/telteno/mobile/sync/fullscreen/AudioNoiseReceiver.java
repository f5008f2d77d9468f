/*
 * Reacts to two broadcasts on behalf of the full-screen audio fragment. A sync error broadcast
 * whose error class is logout stops playback, and the platform's audio-becoming-noisy broadcast
 * pauses it. Both paths read the fragment's shared playerService field and do nothing while it is
 * null, as it is after the service disconnects. Media failures from stop or pause are logged at
 * debug level and not rethrown.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.util.Logger;

/**
 * For receiving notifications that tell us when to stop or pause playback,
 * such as a logout or headphones being disconnected.
 * 
 */
final class AudioNoiseReceiver extends BroadcastReceiver {

    final FullScreenAudioFragment fragment;

    private AudioNoiseReceiver(final FullScreenAudioFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is unused; this constructor only forwards to the private one, so code
     * outside the class can create the receiver.
     */
    AudioNoiseReceiver(final FullScreenAudioFragment fragment, final byte ignored) {
        this(fragment);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        final String broadcastAction = intent.getAction();

        if (broadcastAction.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {

            // The error class is read through a SyncError built from the intent; a null class
            // falls through with no action.
            final SyncErrorClass errorClass = (new SyncError(intent)).getErrorClass();

            // Only the logout class stops playback; any other error class, or no bound service,
            // leaves playback running.
            if (errorClass != null && errorClass.equals(SyncErrorClass.ERROR_CLASS_LOGOUT)
                    && null != fragment.playerService) {

                try {
                    fragment.playerService.stop();
                } catch (MediaException e) {
                    Logger.logDebug(
                            FullScreenAudioFragment.TAG,
                            "Could not stop audio playback at this time." + "\n" + e.getMessage());
                }
            }
        } else if (broadcastAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

            if (null != fragment.playerService) {

                Logger.logDebug(FullScreenAudioFragment.TAG,
                        "Headphones disconnected - audio becoming noisy so pausing play back.");

                try {
                    fragment.playerService.pause();
                } catch (MediaException e) {
                    Logger.logDebug(FullScreenAudioFragment.TAG, e.getMessage());
                }
            }
        }
    }
}
