/*
 * Passes media picked in the activity's title control to the current page's onMediaChanged, which
 * makes it that page's selected media through setSelectedMedia.
 */
package com.telteno.mobile.sync.addto;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MediaPickListener;

final class TitleCallback implements MediaPickListener {
	
	final AddToActivity activity;
	
	TitleCallback(AddToActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onMediaPicked(ContentMedia media) {
		AddToFragment currentFragment = (AddToFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
		currentFragment.onMediaChanged(media);
	}
}
