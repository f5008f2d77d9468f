/*
 * Completion callback for a share that clears the cached and application-wide selection, which
 * also leaves multi selection mode in the main activity.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.share.ShareCompletionCallback;

final class ShareCallback implements ShareCompletionCallback {
	
	final ShareAction shareAction;
	
	final FragmentActivity activity;

	// ---

	ShareCallback( ShareAction shareAction, FragmentActivity activity ) {
		this.shareAction = shareAction;
		this.activity = activity;			
	}

	@Override
	public final void onComplete() {
		ActionBarAction.clearSelection( activity );
	}
}
