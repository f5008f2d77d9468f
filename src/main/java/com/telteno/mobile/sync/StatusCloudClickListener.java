/*
 * Handles taps on the cloud status view by opening one of three dialogs. The offline dialog comes
 * first when offline. A sync dialog is shown while the initial sync blocks write access. Otherwise
 * the quota dialog is shown.
 */
package com.telteno.mobile.sync;

import android.view.View;

import com.telteno.mobile.sync.access.WriteAccessKey;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.dialogs.StatusDialogFragment;
import com.telteno.mobile.sync.offline.OfflineState;

final class StatusCloudClickListener implements View.OnClickListener {
	
	final StatusCloudView view;
	StatusCloudClickListener(StatusCloudView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		if( OfflineState.isOffline() ) {
			StatusDialogFragment.showOffline(view.activity);
		} else	if( WriteAccessManager.isAllowed(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS) == false ) {
			// The static flag is reset before calling `showSyncDialog`, so a repeat tap shows the
			// dialog again.
			StatusCloudView.syncDialogShown = false;
			
			/*
			 * Refresh quota    
			 */
			view.showSyncDialog();
			
		} else {
			StatusDialogFragment.showQuota(view.activity);
		}

	}

}
