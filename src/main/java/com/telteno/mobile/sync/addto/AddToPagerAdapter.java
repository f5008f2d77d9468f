/*
 * Supplies ViewPager pages according to AddToMode: a single collection page, a single
 * collaboration page, or collections followed by collaborations. Fragments are created on first
 * request in getItem and kept in a SparseArray by position, so later calls for the same index
 * return the same instance. Tab titles are resolved once in the constructor.
 */
package com.telteno.mobile.sync.addto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;

import junit.framework.Assert;

/**
 * 	Adapter class which handles requests from ViewPager.
 * 	Adapter reacts to given adaptation mode by returning only needed
 * 	data views.
 */
public final class AddToPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * 	Title strings for the add to tabs.
	 */
	private final String[] titles = new String[2];
	
	/**
	 * 	SparseArray to hold all the created fragments.
	 */
	private final SparseArray fragments = new SparseArray();
	
	private final AddToMode mode;
	
	public AddToPagerAdapter(FragmentManager fm, AddToMode mode) {
		super(fm);
		this.mode = mode;
		// ADD_TO_SYNC sets no title, so getPageTitle(0) returns null in that mode.
		if(this.mode == AddToMode.ADD_TO_BOTH) {
			titles[0] = SyncApplication.getAppContext().getString(R.string.COLLECTIONS);
			titles[1] = SyncApplication.getAppContext().getString(R.string.GROUP_SPACES_TITLE_ANDROID);
		}
		else if(this.mode == AddToMode.ADD_TO_COLLABORATIONS) {
			titles[0] = SyncApplication.getAppContext().getString(R.string.GROUP_SPACES_TITLE_ANDROID);
		}
		else if(this.mode == AddToMode.ADD_TO_COLLECTIONS) {
			titles[0] = SyncApplication.getAppContext().getString(R.string.COLLECTIONS);
		}
	}
	
	@Override
	public final Fragment getItem(int i) {
		Fragment result;
		// Reuses the fragment already created for this position.
		if(fragments.get(i) != null) {
			result = (Fragment) fragments.get(i);
		}
		else {
			if(mode == AddToMode.ADD_TO_COLLECTIONS) {
				switch (i) {
				case 0: { result = new AddToCollectionFragment();
					fragments.put(i, result);
					break;}
				default:
					// Assert.fail throws AssertionFailedError, so an unknown index ends here.
					Assert.fail("Can't resolve page for index " + i);
				}
			}
			else if(mode == AddToMode.ADD_TO_COLLABORATIONS) {
				switch (i) {
				case 0: { result = new AddToCollaborationFragment();
					fragments.put(i, result);
					break;}
				default:
					Assert.fail("Can't resolve page for index " + i);
				}
			}
			else {
				switch (i) {
				case 0: { result = new AddToCollectionFragment();
					fragments.put(i, result);
					break;}
				case 1: { result = new AddToCollaborationFragment();
					fragments.put(i, result);
					break; } 
				default:
					Assert.fail("Can't resolve page for index " + i);
				}
			}
			// Reads back the instance just stored for this index.
			result = (Fragment) fragments.get(i);
		}
		return result;
	}
	
	@Override
	public final int getCount() {
		// For example, ADD_TO_BOTH gives 2 tabs and every other mode gives 1.
		return (mode != AddToMode.ADD_TO_BOTH) ? 1 : 2;
	}

	@Override
	public final CharSequence getPageTitle(int i) {
		// Index 1 is filled only in ADD_TO_BOTH.
		return titles[i];
	}
}
