/*
 * Dialog listener that toggles the offline state of the selection captured at construction time
 * once the query is answered.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.SyncDialog.QueryDialogListener;

import java.util.Set;

class OfflineQueryListener extends QueryDialogListener {
	
	final OfflineAction action;
	
	final FragmentActivity activity;
	
	final Set selection;

	// ---
	
	OfflineQueryListener( OfflineAction action, FragmentActivity activity,
			Set selection ) {
		this.action = action;
		this.activity = activity;
		this.selection = selection;
	}

	@Override
	public final void onQueryAnswer( String result ) {
		// The answer text is not inspected; any answer triggers the toggle.
		OfflineAction.toggleOffline( activity, selection );
	}
}
