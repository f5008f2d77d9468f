package com.telteno.mobile.sync.groupedgrid;

/** Callbacks for clicks and long clicks on a visible sticky header. */
public interface StickyHeaderActionListener {
    /** Called when a header is clicked. The parameter is the group position. */
    void onHeaderClick(int groupPosition);

    /** Called when a header is long clicked. */
    void onHeaderLongClick();
}
