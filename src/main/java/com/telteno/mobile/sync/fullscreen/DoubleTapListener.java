/*
 * Toggles zoom on a double tap. A zoomed image animates back out around the view centre, and an
 * unzoomed one zooms in around the tapped point.
 */
package com.telteno.mobile.sync.fullscreen;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final ZoomableImage image;

    private DoubleTapListener(final ZoomableImage image) {
        this.image = image;
    }

    DoubleTapListener(final ZoomableImage image, final byte ignored) {
        this(image);
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {

        // A scale of exactly 1 counts as unzoomed, so it zooms in.
        if (image.getScale() > 1f) {

            image.postAnimatedScroll(image.viewWidth / 2.f, image.viewHeight / 2.f, false);
        } else {

            image.postAnimatedScroll(e.getX(), e.getY(), true);
        }

        return super.onDoubleTap(e);
    }
}
