/*
 * Handles the search bar's add-stream button by showing a toast and building a folder-name filter
 * from the search text.
 */
package com.telteno.mobile.sync;

import android.view.View;
import android.widget.Toast;

final class SearchBarAddStreamListener implements View.OnClickListener {

	final SearchBarView searchBar;

	SearchBarAddStreamListener(SearchBarView searchBar) {
		this.searchBar = searchBar;
	}

	@Override
	public void onClick(View view) {
		// For example, the text "cats" shows the toast "cats added to streams".
		Toast.makeText(searchBar.getContext(),
				searchBar.searchField.getText().toString() + " added to streams",
				Toast.LENGTH_LONG).show();
		FolderNameFilter filter = new FolderNameFilter();
		filter.setFolderName(searchBar.searchField.getText().toString());
	}
}
