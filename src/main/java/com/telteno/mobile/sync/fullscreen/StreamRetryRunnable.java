package com.telteno.mobile.sync.fullscreen;

import com.telteno.mobile.sync.util.Logger;

/**
 * A {@link Runnable} that tries to refetch a stream for playback.
 */
final class StreamRetryRunnable implements Runnable {

    /**
     * Instance of the {@link FullScreenVideoFragment} that initiated this runnable.
     */
    final FullScreenVideoFragment fragment;

    /**
     * Constructs a new {@link Runnable} to retry displaying the video stream.
     * 
     * @param fragment instance of the {@link FullScreenVideoFragment} that triggered retry
     */
    StreamRetryRunnable(FullScreenVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Logger.logDebug(FullScreenVideoFragment.TAG, "Retrying stream url fetch now.");
        // Runs on the thread the runnable was posted to.
        fragment.startBuffering();
    }
}
