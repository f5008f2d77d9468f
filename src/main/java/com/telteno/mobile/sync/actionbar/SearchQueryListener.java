/*
 * Turns search text into delayed searches. Every change or submit of at most 100 characters
 * cancels the pending search and schedules a new SearchRunnable 500 ms later on SearchAction's
 * handler, so only the last query typed within that window runs.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView.OnQueryTextListener;

import com.telteno.mobile.sync.util.Logger;

final class SearchQueryListener implements OnQueryTextListener {
	
	final SearchAction searchAction;
	
	final FragmentActivity activity;

	// ---
	
	SearchQueryListener( SearchAction searchAction, FragmentActivity activity ) {
		this.searchAction = searchAction;
		this.activity = activity;
	}

	@Override
	public final boolean onQueryTextSubmit( String query ) {
		Logger.logDebug( SearchAction.TAG, "Final search: " + query );
		
		// Searches longer than 100 characters are ignored.
		if ( query != null && query.length() <= 100 ) {
	    	if ( searchAction.pendingSearch != null ) {
	    		// removeCallbacksAndMessages(null) clears everything queued on that handler, not
	    		// just this runnable. Example: typing a, ab, abc within 500 ms runs only the
	    		// search for abc.
	    		searchAction.handler.removeCallbacksAndMessages( null );
	    		searchAction.pendingSearch = null;
	    	}
	    	
	    	searchAction.pendingSearch = new SearchRunnable( searchAction, activity, query );
	    	
	    	searchAction.handler.postDelayed( searchAction.pendingSearch, 500 );	
		}
		
		// Returning true marks the submit as handled by this listener.
		return true;
	}

	@Override
	public final boolean onQueryTextChange( String query ) {		
		Logger.logDebug( SearchAction.TAG, "Partial search: " + query );
		
		if ( query != null && query.length() <= 100 ) {
	    	if ( searchAction.pendingSearch != null ) {
	    		searchAction.handler.removeCallbacksAndMessages( null );
	    		searchAction.pendingSearch = null;
	    	}
	    	
	    	searchAction.pendingSearch = new SearchRunnable( searchAction, activity, query );
	    	
	    	searchAction.handler.postDelayed( searchAction.pendingSearch, 500 );
		}
		
		return true;
	}	
}
