package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * View pager for full screen pages; it does not scroll away from a zoomed page.
 */
public class FullScreenViewPager extends ViewPager {

    /** Detection of taps to screen (both scaled and not scaled) */
    private final GestureDetector gestureDetector;

    /** Parent activity */
    final FullScreenActivity activity;

    /**
     * Constructor called from Java code.
     *
     * @param context Context of the application
     */
    public FullScreenViewPager(final Context context) {
        this(context, null);
    }

    /**
     * Constructor called from Java code and XML parsing.
     *
     * @param context Context of the application
     * @param attrs Attributes set from XML
     */
    public FullScreenViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(
            context, new PagerTapListener(this));
        // The pager must be hosted in a FullScreenActivity; any other context fails this cast.
        activity = (FullScreenActivity)context;
    }

    @Override
    protected final boolean canScroll(final View view, final boolean checkV, final int dx, final int x,
            final int y) {

        final FullScreenPagerAdapter adapter = (FullScreenPagerAdapter) getAdapter();
        final FullScreenPage active = adapter.getActivePage();

        // Returning true makes ViewPager believe the child can scroll, so no page swipe starts
        // while the active page is zoomed.
        if (active != null && active.isZoomed()) {
            return true;
        }

        return super.canScroll(view, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // The detector sees every touch the pager inspects without consuming it; interception is
        // still decided by ViewPager.
        gestureDetector.onTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

}
