/*
 * Button click listener that hands its fixed buy-more URL to MoreSpaceHelper.openUrl, which opens
 * it in a viewer activity or shows an error dialog.
 */
package com.telteno.mobile.sync.iap;

import android.support.v4.app.FragmentActivity;
import android.view.View;

final class UrlClickListener implements View.OnClickListener {

	final FragmentActivity activity;
	final String buyMoreUrl;	
	
	UrlClickListener(FragmentActivity activity, String buyMoreUrl) {
		this.activity = activity;
		this.buyMoreUrl = buyMoreUrl;
	}
	
	
	@Override
	public final void onClick(View v) {
		MoreSpaceHelper.openUrl(activity, buyMoreUrl);
	}

}
