package com.telteno.mobile.sync.addto;

import android.support.v4.view.bx;

/**
 * Keeps the add button and title in step with the visible pager tab.
 */
final class PageChangeListener implements bx {
	
	final AddToActivity activity;
	
	PageChangeListener(AddToActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void a(int position) {
		activity.updateAddButton();
    }

	@Override
	public final void b(int state) {
		// In state 1, the page being left is reset to its root and the title goes back to the item
		// count.
		if(state == 1) {
			AddToFragment curFrag = (AddToFragment) activity.pagerAdapter.a(activity.viewPager.b());
			curFrag.refresh();
			
			activity.updateTitle();
		}
	}

	@Override
	public final void a(int position, float offset) {
		// no action needed
	}
}
