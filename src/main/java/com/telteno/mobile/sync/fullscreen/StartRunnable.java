/*
 * When run, this starts buffering, then starts playback, then hides the buffering indicator on the
 * audio fragment, in that order.
 */
package com.telteno.mobile.sync.fullscreen;

final class StartRunnable implements Runnable {

    final FullScreenAudioFragment fragment;

    StartRunnable(final FullScreenAudioFragment object) {
        this.fragment = object;
    }

    @Override
    public final void run() {
        fragment.startBuffering();
        fragment.start();
        fragment.setBufferingVisible(false);
    }
}
