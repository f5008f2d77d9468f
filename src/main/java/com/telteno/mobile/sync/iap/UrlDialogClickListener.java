/*
 * Dialog button listener that ignores the pressed button and passes its fixed URL to
 * MoreSpaceHelper.openUrl, which shows an error when no activity can view it and then fires the
 * purchase callback.
 */
package com.telteno.mobile.sync.iap;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class UrlDialogClickListener implements DialogInterface.OnClickListener {

	final FragmentActivity activity;
	final String buyMoreUrl;	
	
	UrlDialogClickListener(FragmentActivity activity, String buyMoreUrl) {
		this.activity = activity;
		this.buyMoreUrl = buyMoreUrl;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MoreSpaceHelper.openUrl(activity, buyMoreUrl);
	}

}
