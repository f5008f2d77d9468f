/*
 * Forwards a long press on the sticky header to the listener; updateStickyHeader installs it only
 * for groups that are not pinned.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.view.View;

final class StickyHeaderLongClickListener implements View.OnLongClickListener {
    
    final StickyHeaderGridView header;
    
    StickyHeaderLongClickListener( StickyHeaderGridView header ) {
        this.header = header;
    }

    @Override
    public final boolean onLongClick(View view) {
        StickyHeaderActionListener listener = header.listener;
        ((Integer)header.headerLayout.getTag()).intValue();
        listener.onHeaderLongClick();
        // Returning true consumes the long press.
        return true;
    }
}
