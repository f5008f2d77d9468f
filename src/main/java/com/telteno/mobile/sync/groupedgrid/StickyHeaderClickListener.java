/*
 * Forwards a tap on the sticky header as the group position that updateStickyHeader stored in the
 * header's tag.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.view.View;

final class StickyHeaderClickListener implements View.OnClickListener {
    
    final StickyHeaderGridView header;
    
    StickyHeaderClickListener( StickyHeaderGridView header ) {
        this.header = header;
    }

    @Override
    public final void onClick(View view) {
        // Taps are ignored until setListener has supplied a listener.
        if(header.listener != null) {
    		header.listener.onHeaderClick( (Integer)header.headerLayout.getTag() );
    	}
    }
}
