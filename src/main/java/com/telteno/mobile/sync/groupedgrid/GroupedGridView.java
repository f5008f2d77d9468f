/*
 * An ExpandableListView that adds up how far its content has scrolled, in pixels, by following the
 * top child view. It also passes two-finger touches to a registered listener. The other listeners
 * are only stored here for other code to read.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

public class GroupedGridView extends ExpandableListView {

    private StickyHeaderActionListener scrollListener;
    private MediaSelectionListener groupHeaderListener;
    private TouchEventListener multiTouchListener;
    private View topChildView;
    private int lastChildTop;
    private int scrollOffset;

    public GroupedGridView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public final void setGroupHeaderListener(MediaSelectionListener listener) {
        this.groupHeaderListener = listener;
    }

    public final MediaSelectionListener getGroupHeaderListener() {
        return groupHeaderListener;
    }

    public final void setScrollListener(StickyHeaderActionListener listener) {
        this.scrollListener = listener;
    }

    public final StickyHeaderActionListener getScrollListener() {
        return scrollListener;
    }

    public final void setMultiTouchListener(TouchEventListener multiTouchListener) {

        this.multiTouchListener = multiTouchListener;
    }

    public final int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Converts the first visible flat position into its group index.
     */
    public final int getFirstVisibleGroup() {

        int firstVisible = getFirstVisiblePosition();
        long firstVisibleExpPos = getExpandableListPosition(firstVisible);
        int groupPos = getPackedPositionGroup(firstVisibleExpPos);

        return groupPos;
    }

    public final boolean isGroupPosition(int position) {

        long pp = getExpandableListPosition(position);
        int flatListPos = getPackedPositionType(pp);

        return flatListPos == PACKED_POSITION_TYPE_GROUP;
    }

    /**
     * Each call adds the distance the top child moved since the last call. For example, a top at
     * -10 and then -25 adds 15. When a different view becomes the top child, its current top
     * becomes the new baseline, so the jump between views is not counted.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        View newTop = getChildAt(0);

        if (newTop != null) {
            // Accumulate how far the top child has moved since the last call
            if (newTop != topChildView) {
                topChildView = newTop;
                lastChildTop = topChildView.getTop();
            }

            int newTopPosition = topChildView.getTop();
            scrollOffset += (lastChildTop - newTopPosition);
            lastChildTop = newTopPosition;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // multiTouchListener must be set before a two-finger touch arrives. The event still goes
        // on to the list's own handling.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() > 1) {
            multiTouchListener.onGridTouch(ev);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning true takes the gesture away from the child rows. Both this method and
        // onTouchEvent forward a second pointer going down, so one gesture can reach the listener
        // twice.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() > 1) {
            multiTouchListener.onGridTouch(ev);
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
