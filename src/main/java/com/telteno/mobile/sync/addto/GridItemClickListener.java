/*
 * Grid tap handler: it maps the position to media through the fragment's current CacheWindow,
 * passes both to onItemSelected, then redraws the grid so selection marks update.
 */
package com.telteno.mobile.sync.addto;

import android.view.View;
import android.widget.AdapterView;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
	
    final AddToFragment fragment;
    
    GridItemClickListener(AddToFragment fragment) {
    	this.fragment = fragment;
    }
    
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		fragment.onItemSelected(fragment.items.getMediaAt(position), position);
		fragment.gridView.invalidateViews();
	}
}
