package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.Logger;

final class FragmentNotifier implements Runnable {

	final MainActivity activity;
	
	FragmentNotifier(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		// The time is recorded even when paused, so it marks the last attempt, not the last
		// delivery.
		this.activity.lastQueueTime = System.currentTimeMillis();

		// nothing is delivered while the activity is paused
		if(!this.activity.paused)
		{
			if(Logger.isLoggingEnabled())
			{
				Logger.logDebug(MainActivity.logTag, "notify fragments: " + this.activity.queuedFileIds.toString());
			}

			MainFragment lfragment = this.activity.getMainFragment();
			long[] fileDataIds = new long[this.activity.queuedFileIds.size()];
			int i = 0;
			for(Long id : this.activity.queuedFileIds)
			{
				fileDataIds[i] = id.longValue(); // copy ids to array
				i++;
			}

			// if there is no fragment to receive data, the ids stay queued
			if(lfragment != null)
			{
				// Clearing only after a fragment is found keeps ids for a later retry instead of
				// dropping them.
				this.activity.queuedFileIds.clear(); // reset ids only when fragment is actually found
				lfragment.vibrate(fileDataIds);
			}
		}
	}
}
