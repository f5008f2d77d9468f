/*
 * Search menu action whose search view is wired only while the main activity is browsing outside
 * multi selection mode. It owns the handler and pendingSearch field that SearchQueryListener uses
 * to delay queries. On each menu update it either restores an active search or collapses the view.
 */
package com.telteno.mobile.sync.actionbar;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.Logger;

public class SearchAction extends ActionBarAction {

	static final String TAG = SearchAction.class.getSimpleName();

	// ---

	@Override
	public final boolean perform( FragmentActivity activity ) {
		// Returns false, so the click is reported as not handled here.
		return false;
	}

	@Override
	public final int getActionId() {
		return R.id.action_bar_search;
	}
	
	Runnable pendingSearch;
	
	/**
	 * Created with the instance, so it posts to the looper of the thread that builds
	 * ActionBarAction's static action list.
	 */
	final Handler handler = new Handler();
	
	// ---

	@Override
	protected final void initState( Menu menu, FragmentActivity context ) {
		super.initState( menu, context );

        MenuItem item = menu.findItem( R.id.action_bar_search );
        
        if ( isMainBrowsing( context ) ) {
        	SearchView view = (SearchView) item.getActionView();
        	
            if ( view == null ) {
            	Logger.logDebug( TAG, "Attempted to configure when SearchView is null" );
            } else {
	        	view.setOnQueryTextListener( new SearchQueryListener( this, context ) );
	            MenuItemCompat.setOnActionExpandListener( item, new SearchExpandListener( this, context ) );
	            
	            if ( !((MainActivity) context).isSearchActive() ) {
	            	item.collapseActionView(); // Also collapse...	            	
	            } else {
	            	// Always restore active search...
	            	item.expandActionView();
	            	
	                // Refills the view with the stored search string after the menu has been
	                // rebuilt.
	                view.setQuery( ((MainActivity) context).getSearchString(), false );
	            }
            }
        } else {
        	visible = false;
        	
        	item.collapseActionView(); // Also collapse...
        }
	}
}
