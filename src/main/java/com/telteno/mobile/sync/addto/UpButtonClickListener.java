/*
 * Up button handler: it finishes AddToActivity directly, skipping the per-page back navigation
 * that onBackPressed applies.
 */
package com.telteno.mobile.sync.addto;

import android.view.View;

final class UpButtonClickListener implements View.OnClickListener {
	
    final AddToActivity activity;
    
    UpButtonClickListener(AddToActivity activity) {
    	this.activity = activity;
    }
    
	@Override
    public final void onClick(View v) {
        activity.finish();
    }
}
