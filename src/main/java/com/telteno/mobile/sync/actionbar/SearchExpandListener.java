/*
 * Lets the search item expand freely and, when it collapses while the action menu is not shown,
 * closes the main activity's search results.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.telteno.mobile.sync.MainActivity;

final class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
	
	final SearchAction searchAction;
	
	final FragmentActivity activity;

	// ---
	
	SearchExpandListener( SearchAction searchAction, FragmentActivity activity ) {
		this.searchAction = searchAction;
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemActionExpand( MenuItem menuItem ) {
		return true;
	}

	@Override
	public final boolean onMenuItemActionCollapse( MenuItem menuItem ) {
		// The cast relies on SearchAction installing this listener only when isMainBrowsing is
		// true, which requires a MainActivity.
		if ( !MainActivity.isActionMenuShown() ) {
			((MainActivity) activity).closeSearchResults();
		}
		
		return true;
	}
}
