package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.backend.fsio.ContentMedia;

/** Listener for selected media. */
public interface MediaSelectionListener {
	/** Called with the selected medium and its position. */
	void onMediaSelected(ContentMedia selectedItem, int position);
}
