package com.telteno.mobile.sync.fullscreen;

/**
 * All of the possible states for the {@link ZoomableImage}.
 * 
 */
enum ZoomMode {
    /**
     * Current gesture or animation state of the image; runnables set it while they animate.
     */
    NONE, DRAG, FLING, ZOOM_OUT, ZOOM_IN
}
