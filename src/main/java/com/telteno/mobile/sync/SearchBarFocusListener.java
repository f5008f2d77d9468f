package com.telteno.mobile.sync;

import android.view.View;

/**
 * Hides the keyboard when the search bar loses focus.
 */
final class SearchBarFocusListener implements View.OnFocusChangeListener {
	
	final SearchBarView searchBar;
	SearchBarFocusListener(SearchBarView searchBar) {
		this.searchBar = searchBar;
	}

	@Override	
	public void onFocusChange(View view, boolean hasFocus) {
		// The keyboard is hidden only on focus loss; gaining focus does nothing.
		if (!hasFocus) {
			searchBar.hideKeyboard();
		}
	}
}
