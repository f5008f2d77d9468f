/*
 * Animates a fling on a zoomable image. Each run translates the image by the current velocity and
 * reposts itself through the image's handler every 15 ms. Each axis slows linearly until both are
 * at 0.3 or below. While running it sets the image mode to FLING; on finishing it sets NONE and
 * invalidates the view.
 */
package com.telteno.mobile.sync.fullscreen;

/**
 * A runnable that will paint between each animation call.
 *
 */
final class FlingRunnable implements Runnable {

    private float velocityX;
    private float velocityY;
    private float xStep;
    private float yStep;

    final ZoomableImage image;

    public FlingRunnable(final ZoomableImage image, final float velocityX,
            final float velocityY) {
        this.image = image;

        // Steps are scaled so both axes stop together: with velocities 3 and 1.5, xStep is 0.3 and
        // yStep is 0.15, so each reaches zero after ten frames.
        final float step = 0.3F;

        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            xStep = step;
            yStep = (step * Math.abs(velocityY)) / Math.abs(velocityX);
        } else {
            yStep = step;
            xStep = (step * Math.abs(velocityX)) / Math.abs(velocityY);
        }

        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    @Override
    public final void run() {
        if (Math.abs(velocityX) > 0.3f || Math.abs(velocityY) > 0.3f) {
            image.translateBy(velocityX, velocityY);

            if (velocityX >= 0.3f) {
                velocityX -= xStep;
                image.mode = ZoomMode.FLING;
            } else if (velocityX < -0.3f) {
                velocityX += xStep;
                image.mode = ZoomMode.FLING;
            } else {
                velocityX = 0;
            }

            if (velocityY >= 0.3f) {
                velocityY -= yStep;
                image.mode = ZoomMode.FLING;
            } else if (velocityY < -0.3f) {
                velocityY += yStep;
                image.mode = ZoomMode.FLING;
            } else {
                velocityY = 0;
            }

            image.setImageMatrix(image.matrix);

            image.handler.postDelayed(this, 15);
        } else {
            velocityX = 0;
            velocityY = 0;
            image.mode = ZoomMode.NONE;
            image.invalidate();
        }
    }
}
