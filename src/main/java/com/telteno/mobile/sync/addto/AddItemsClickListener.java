/*
 * Click handler for a page's add-items button: each click runs that fragment's addSelectedItems.
 */
package com.telteno.mobile.sync.addto;

import android.view.View;

final class AddItemsClickListener implements View.OnClickListener {
	
    final AddToFragment fragment;
    
    AddItemsClickListener(AddToFragment fragment) {
    	this.fragment = fragment;
    }
    
	@Override
	public final void onClick(View view) {
		fragment.addSelectedItems();
	}
}
