/*
 * Shows the media fragment's controller when run, mirroring HideControlsRunnable so either can be
 * posted or scheduled.
 */
package com.telteno.mobile.sync.fullscreen;

final class ShowControlsRunnable implements Runnable {

    final FullScreenMediaFragment fragment;

    ShowControlsRunnable(final FullScreenMediaFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void run() {

        fragment.mediaController.show();
    }
}
