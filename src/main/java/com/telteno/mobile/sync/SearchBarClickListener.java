/*
 * Clears the search bar's current search when clicked.
 */
package com.telteno.mobile.sync;

import android.view.View;

final class SearchBarClickListener implements View.OnClickListener {
	
	final SearchBarView searchBar;
	SearchBarClickListener(SearchBarView searchBar) {
		this.searchBar = searchBar;
	}

	@Override
	public void onClick(View view) {
		searchBar.resetSearch();
	}

}
