/*
 * Delayed search task that runs a query in the main activity unless that activity is finishing.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.util.Logger;

final class SearchRunnable implements Runnable {
	
	final SearchAction searchAction;
	
	final FragmentActivity activity;
	
	final String query;

	// ---
	
	SearchRunnable( SearchAction searchAction, FragmentActivity activity,
			String query ) {
		this.searchAction = searchAction;
		this.activity = activity;
		this.query = query;
	}

	@Override
	public final void run() { 
		if ( activity != null && !activity.isFinishing() ) {
			// An IllegalStateException from the search is logged and dropped, so a search that
			// fires in an unsuitable activity state does not crash the app.
			try {								
				((MainActivity) activity).search( query );
			} catch ( IllegalStateException e ) {
				Logger.logError( SearchAction.TAG, "Could not search in current activity state." );
			}
		}
	}
}
