/*
 * Click handler for the activity's add button: it opens the create-collection dialog with the
 * activity and the paths of every currently selected item.
 */
package com.telteno.mobile.sync.addto;

import android.view.View;

final class AddButtonClickListener implements View.OnClickListener {
	
    final AddToActivity activity;
    
    AddButtonClickListener(AddToActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public final void onClick(View view) {
		AddToManager.showCreateCollectionDialog(activity, AddToActivity.getSelectedItems(), activity);
    }
}
