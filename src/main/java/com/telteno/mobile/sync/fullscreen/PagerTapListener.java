package com.telteno.mobile.sync.fullscreen;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for a {@link FullScreenViewPager} instance
 * that forwards confirmed single taps.
 */
final class PagerTapListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Reference to the parent view pager component.
     */
    final FullScreenViewPager pager;

    /**
     * Constructs a pager tap listener.
     *
     * @param pager reference to the pager object
     */
    PagerTapListener(FullScreenViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Forward tap events to the pager's listener.
        pager.activity.toggleSystemUi();

        // Single taps do not double taps.
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Passes scrolling on unchanged.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
