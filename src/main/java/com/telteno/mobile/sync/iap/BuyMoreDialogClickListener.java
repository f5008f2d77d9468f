/*
 * Dialog button listener that ignores which button was pressed and starts MoreSpaceHelper's in-app
 * purchase flow for the captured activity.
 */
package com.telteno.mobile.sync.iap;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class BuyMoreDialogClickListener implements DialogInterface.OnClickListener {

	final FragmentActivity activity;
	
	BuyMoreDialogClickListener(FragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MoreSpaceHelper.startPurchaseFlow(activity);
	}
}
