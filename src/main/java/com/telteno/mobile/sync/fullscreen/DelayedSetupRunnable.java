package com.telteno.mobile.sync.fullscreen;

/**
 * Delayed setup runnable for the {@link FullScreenVideoFragment}.
 */
final class DelayedSetupRunnable implements Runnable {

    /**
     * Instance of the fullscreen video fragment that is bound to this runnable.
     */
    final FullScreenVideoFragment fragment;

    /**
     * Constructs a runnable for setting up the playback in the given fragment.
     *
     * @param fragment a video fragment
     */
    DelayedSetupRunnable(FullScreenVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Playback is paused before setup so setup starts from a stopped state.
        fragment.pausePlayback();
        fragment.setUpPlayer();
    }
}
