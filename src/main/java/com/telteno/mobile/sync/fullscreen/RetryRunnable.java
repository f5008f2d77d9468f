/*
 * Logs a retry and restarts buffering on the audio fragment, for posting when the stream URL fetch
 * must be tried again.
 */
package com.telteno.mobile.sync.fullscreen;

import com.telteno.mobile.sync.util.Logger;

final class RetryRunnable implements Runnable {
    final FullScreenAudioFragment fragment;

    RetryRunnable(final FullScreenAudioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {

        Logger.logDebug(FullScreenAudioFragment.TAG, "Retrying stream url fetch now.");
        fragment.startBuffering();
    }
}
