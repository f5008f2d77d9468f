/*
 * Callback with a single onRefresh method that takes no arguments and returns nothing.
 */
package com.telteno.mobile.sync.cache;

public interface Refreshable {
	
	void onRefresh();

}
