/*
 * Button click listener that starts the in-app purchase flow through
 * MoreSpaceHelper.startPurchaseFlow for the activity captured at construction.
 */
package com.telteno.mobile.sync.iap;

import android.support.v4.app.FragmentActivity;
import android.view.View;

final class BuyMoreClickListener implements View.OnClickListener {

	final FragmentActivity activity;

    BuyMoreClickListener(final FragmentActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public final void onClick(View v) {
		MoreSpaceHelper.startPurchaseFlow(activity);
	}

}
