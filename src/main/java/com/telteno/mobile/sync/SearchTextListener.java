package com.telteno.mobile.sync;

public interface SearchTextListener {
	/**
	 * Method called when user types text.
	 * 
	 * @param filter the current search text, null if none, guaranteed not to be zero-length
	 */
    void onTextChange(String filter);

    /**
     * Called when visibility changes.
     * 
     * @param visible true if visible, false to hide
     */
    void onStateChange(boolean visible);
}
