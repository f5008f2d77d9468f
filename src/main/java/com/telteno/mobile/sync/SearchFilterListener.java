/*
 * Reacts to search box events for the main activity. Each non-null text change replaces the
 * grouped grid with search results for that text. Closing the search box pops the search results
 * entry off the back stack.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;

import com.telteno.mobile.sync.groupedgrid.GroupViewType;
import com.telteno.mobile.sync.util.Logger;

final class SearchFilterListener implements SearchTextListener {
	
	final MainActivity activity;
	
	SearchFilterListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onTextChange(String text)
	{
		Logger.logDebug(MainActivity.logTag, "onSearchFilterChanged");
		
		// Text changes are ignored while the activity is finishing or when the text is null.
		if(!this.activity.isFinishing() && text != null)
		{
			Bundle filters = new Bundle();
			filters.putString("extra_search_string", text);
			
			// When a search is already active, its back stack entry is popped first, so each
			// change swaps the results instead of piling new ones above them.
			if(this.activity.isSearchActive())
			{
				this.activity.getSupportFragmentManager().popBackStack();
			}
			
			this.activity.replaceGroupedGrid(GroupViewType.SEARCH_RESULTS, filters);
		}
	}
	

	@Override
	public void onStateChange(boolean isOpen)
	{
		Logger.logDebug(MainActivity.logTag, "onSearchFilterCleared, close view: "+!isOpen);
		
		// Only a close (isOpen false) during an active search pops the back stack; opening the box
		// changes nothing.
		if(!this.activity.isFinishing() && this.activity.isSearchActive() && !isOpen)
		{
			this.activity.getSupportFragmentManager().popBackStack();
		}
	}
}
