/*
 * Animates zoom on a zoomable image in 15 ms frames. Each run scales the matrix by 1.1 or 0.9
 * around the focus point, refits it to bounds, applies it and reposts itself. Once the scale is
 * past its limit, it sets the mode to NONE and stops.
 */
package com.telteno.mobile.sync.fullscreen;

/**
 * A runnable that will perform animated zooming.
 * 
 */
final class ZoomAnimation implements Runnable {

    private final float focusX;
    private final float focusY;
    private final boolean zoomIn;

    final ZoomableImage image;

    public ZoomAnimation(final ZoomableImage image, final float focusX, final float focusY,
            final boolean zoomIn) {

        this.image = image;
        this.focusX = focusX;
        this.focusY = focusY;
        this.zoomIn = zoomIn;
    }

    @Override
    public final void run() {
        // Zooming in continues while the scale is below 3, and zooming out while it is above 1;
        // the limit is checked before each step.
        if (zoomIn && image.getScale() < 3.0f) {

            image.mode = ZoomMode.ZOOM_IN;
            image.matrix.postScale(1.1f, 1.1f, focusX, focusY);
            image.matrix.getValues(image.matrixValues);
            image.fitImageToBounds();
            image.setImageMatrix(image.matrix);
            // Only the zoom-in path calls onZoomChanged; zooming out skips it.
            image.onZoomChanged();
            image.handler.postDelayed(this, 15);

        } else if (!zoomIn && image.getScale() > 1.0f) {

            image.mode = ZoomMode.ZOOM_OUT;
            image.matrix.postScale(0.9f, 0.9f, focusX, focusY);
            image.matrix.getValues(image.matrixValues);
            image.fitImageToBounds();
            image.setImageMatrix(image.matrix);
            image.handler.postDelayed(this, 15);

        } else {
            image.mode = ZoomMode.NONE;
        }
    }
}
