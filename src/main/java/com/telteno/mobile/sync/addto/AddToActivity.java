/*
 * Hosts the add-to screen. A ViewPager shows AddToFragment pages, chosen by an AddToMode read from
 * the launching intent, next to a title control and add and up buttons. Helpers reach the visible
 * page through pagerAdapter.instantiateItem with the current pager index, which hands back the
 * fragment already made for that position. The selected media in the shared cache are read again
 * as path strings each time they are needed. onCollectionSelected stores pendingPath and
 * pendingCaller. CacheChangeReceiver later reads them and finishes the activity with result code 3
 * once that list appears in a cache-changed broadcast.
 */
package com.telteno.mobile.sync.addto;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.PathViewControl;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddToActivity extends FragmentActivity implements CollectionSelectedListener {
	
	private CacheChangeReceiver selectionReceiver;
	
	private PathViewControl titleControl;
	
	FragmentPagerAdapter pagerAdapter;
	
	ViewPager viewPager;
	// these members hold values until collection has been added and we get update from target FSIO list
	String pendingPath;
	FragmentActivity pendingCaller;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_activity);
		

		// Used when there are no extras, and kept when the given name cannot be parsed.
		AddToMode mode = AddToMode.ADD_TO_COLLECTIONS;
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			String modeString = extras.getString("com.telteno.sync.extra.addto.addtoactivitymode");
			try {
				// valueOf throws on a null or unknown name, so the catch below leaves the default
				// mode in place.
				mode = AddToMode.valueOf(modeString);
			} catch (Exception e) {
				Logger.logWarn("AddToActivity", "Invalid mode parameter given for add to activity. Will use default mode.");
			}
		}
		
		viewPager = (ViewPager) findViewById(R.id.addToViewPager);
		pagerAdapter = new AddToPagerAdapter(getSupportFragmentManager(), mode);
		viewPager.setAdapter(pagerAdapter);
		
		// The listener re-evaluates the add button when a page is selected, and resets the current
		// page to its top level when a drag starts.
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		
        // Set the filter so that 'cache has changed' messages get noticed
		selectionReceiver = new CacheChangeReceiver(this);
        IntentFilter filter = new IntentFilter("sync.action.cache.changed");
        // Paired with unregisterReceiver in onDestroy; the receiver needs pagerAdapter and
        // viewPager, which are assigned above.
        registerReceiver(selectionReceiver, filter);
        
        findViewById(R.id.addToAddButton).setOnClickListener(new AddButtonClickListener(this));
        findViewById(R.id.addToUpButton).setOnClickListener(new UpButtonClickListener(this));

        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.addToTabStrip);
        tabStrip.setDrawFullUnderline(true);
        tabStrip.setTabIndicatorColor(getResources().getColor(R.color.CONFIG_COLOR_C7));
        
        // finish does not return early, so the rest of onCreate still runs and sets up the title.
        if(SyncApplication.getSharedCache().getSelectedCount() == 0) {
        	Logger.logWarn("AddToActivity", "No items to add");
        	finish();
        }
        titleControl = (PathViewControl) findViewById(R.id.addToTitle);
        updateTitle();
        titleControl.setListener(new TitleCallback(this));
	}

	/**
	 * The activity-level add button, which opens the create-collection dialog, is shown only while
	 * the current page targets COLLECTION.
	 */
	public final void updateAddButton() {
		AddToFragment currentFragment = (AddToFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        AddToTarget currentFragmentTarget = currentFragment.getTarget();
        switch(currentFragmentTarget) {
        case COLLECTION:
            findViewById(R.id.addToAddButton).setVisibility(View.VISIBLE);
        	break;
        	
        case COLLABORATION:
        	findViewById(R.id.addToAddButton).setVisibility(View.GONE);
        	break;
        	
        default:
        	// should be impossible
        	Logger.logError("AddToActivity", "Unknown fragment target type");
        	break;
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onDestroy() {
		unregisterReceiver(selectionReceiver);
		super.onDestroy();
	}
	

	@Override
	public void onBackPressed() {
		// isAddAllowed reports whether the page moved up one level itself. Only when it did not
		// does the default back behaviour run.
		AddToFragment currentFragment = (AddToFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
		boolean consumedBack = currentFragment.isAddAllowed();
		if (!consumedBack) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Queries the main database on each call and returns a raw list with one path string per
	 * selected media.
	 */
	public static List getSelectedItems() {
		List mediaList = new ArrayList();
		Set<ContentMedia> selectedMediaItems = (Set<ContentMedia>) SyncApplication.getSharedCache().getAllSelectedMedia(((SyncApplication)SyncApplication.getAppContext()).getMainDatabase());
		for(ContentMedia curitem : selectedMediaItems) {
			mediaList.add(curitem.path);
		}
		return mediaList;
	}

	@Override
	public final void onCollectionSelected(String filteredParentKey, FragmentActivity caller) {
		pendingPath = filteredParentKey;
		pendingCaller = caller;
		AddToFragment collFrag = (AddToFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
		collFrag.showProgress();
	}
	
	/**
	 * Title shows the media through showSpaces, while hideMediaInTitle shows only its display name
	 * as text.
	 */
	public final void showMediaInTitle(ContentMedia media) {
		titleControl.showSpaces(media);
	}
	
	public final void hideMediaInTitle(ContentMedia media) {
		titleControl.showText(media.displayName);
	}
	
	public final void updateTitle() {
		String title;
		// For example, with 1 selected item the singular title is used; with 3, the plural string
		// is formatted with 3.
		if(getSelectedItems().size() == 1) {
			title = String.format(getString(R.string.ADD_ONE_ITEM_TO_TITLE));
		} else {
			title = String.format(getString(R.string.ADD_X_ITEMS_TO_TITLE),getSelectedItems().size());
		}
		titleControl.showText(title);
	}
}
