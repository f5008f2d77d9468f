/*
 * Callback for a search field that reports the selected text or a cancel.
 */
package com.telteno.mobile.sync;

public interface SearchCallback {

	void onSelect(String text);
	
	void onCancel();
}
