package com.telteno.mobile.sync.groupedgrid;

import android.view.MotionEvent;

/**
 * Hands two-finger touches on the grid to the fragment's multi-touch selection.
 */
final class MultiTouchCallback implements TouchEventListener {

    final GroupedGridFragment fragment;

    MultiTouchCallback(final GroupedGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGridTouch(final MotionEvent event) {
        // Every grid touch is passed on; the fragment decides whether it is a multi-touch
        // selection.
        fragment.onMultiTouch(event);
    }
}
