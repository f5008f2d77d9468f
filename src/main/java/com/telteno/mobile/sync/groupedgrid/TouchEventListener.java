package com.telteno.mobile.sync.groupedgrid;

import android.view.MotionEvent;

/**
 * Events received when the grid view is touched.
 */
public interface TouchEventListener {

    /**
     * Receives each touch event that reaches the grid.
     */
    public void onGridTouch(MotionEvent event);
}
