/*
 * Keeps AddToActivity in step with the pager. Selecting a page re-checks the activity's add
 * button. When a drag starts, the current page goes back to its top level and the title shows the
 * item count again.
 */
package com.telteno.mobile.sync.addto;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	
	final AddToActivity activity;
	
	PageChangeListener(AddToActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onPageSelected(int position) {
		activity.updateAddButton();
    }

	@Override
	public final void onPageScrollStateChanged(int state) {
		// 1 is ViewPager.SCROLL_STATE_DRAGGING, the start of a user swipe.
		if(state == 1) {
			AddToFragment curFrag = (AddToFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
			curFrag.refresh();
			
			activity.updateTitle();
		}
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
		// no action needed
	}
}
