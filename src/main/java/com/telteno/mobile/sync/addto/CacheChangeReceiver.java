/*
 * Handles cache-changed broadcasts for AddToActivity. If the activity has a pending list key and
 * the broadcast names it among the changed lists, the receiver looks up that list's media and
 * clears the key. It then sets result code 3, with the media when found and without data
 * otherwise, and finishes. In every case it then passes the changed row ids to the current page so
 * its adapter can drop them.
 */
package com.telteno.mobile.sync.addto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;

final class CacheChangeReceiver extends BroadcastReceiver {
	
	final AddToActivity activity;
	
	CacheChangeReceiver(AddToActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("sync.action.cache.changed")) {
        	// Stays null when the broadcast has no row extra; the page receives that null.
        	long[] changedIds = null;
        	
    		if(intent.hasExtra("sync.extra.cache.changed.rows")) {
    			changedIds = intent.getLongArrayExtra("sync.extra.cache.changed.rows");
    		}
    		
    		if(intent.hasExtra("sync.extra.cache.changed.fsiolists")) {
    			String[] changedPaths = intent.getStringArrayExtra("sync.extra.cache.changed.fsiolists");
    			if(changedPaths != null) {
    				// Only set between onCollectionSelected and the matching broadcast.
    				if(activity.pendingPath != null) {
    					// Was that pendingPath in the changed folders?
    					for(String path : changedPaths) {
    						// A compareTo result of 0 means exact string equality with the pending
    						// key.
    						if(path.compareTo(activity.pendingPath) == 0) {

    							// Get media
    					        ContentMedia media = SyncDatabase.findListByKey(path, ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
    					        activity.pendingPath = null;
    					        FragmentActivity caller = activity.pendingCaller;
    					        // send result to activity
    							if(media != null) {
    							    Intent result = new Intent();
    				                result.putExtra("selectedItem", (Parcelable) media);
    				                activity.setResult(3, result);
    							} else {
    								activity.setResult(3);
    							}
    							activity.finish();
    							// Stops at the first matching path, so the result is set and
    							// finish called at most once per broadcast.
    							break;
    						}
    					}
    				}
    			}
    		}

			// Runs even after finish above, so the current page still drops the changed rows.
			AddToFragment currentFragment = (AddToFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
			currentFragment.onCacheChanged(changedIds);
        }
	}
}
