/*
 * Hides the media fragment's controller when run, as a Runnable that can be posted or scheduled
 * for later.
 */
package com.telteno.mobile.sync.fullscreen;

final class HideControlsRunnable implements Runnable {

    final FullScreenMediaFragment fragment;

    HideControlsRunnable(final FullScreenMediaFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void run() {

        fragment.mediaController.hide();
    }
}
