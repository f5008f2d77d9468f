package com.telteno.mobile.sync.fullscreen;

/**
 * {@link Runnable} that enables the video player controls and shows them unless they are hidden.
 */
final class ControlsShowRunnable implements Runnable {

    /**
     * Fragment instance that started this runnable.
     */
    final FullScreenVideoFragment fragment;

    /**
     * Constructs a runnable for showing video controls.
     *
     * @param fragment a fragment instance
     */
    ControlsShowRunnable(FullScreenVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Enabled even when hidden, so they can be shown later.
        this.fragment.mediaController.setEnabled(true);
        if (!this.fragment.mediaController.isShowing()) {
            this.fragment.mediaController.show();
        }
    }
}
