/*
 * Base page for the add-to screen. It holds a media grid backed by a CacheWindow over the main
 * database, plus a progress view, a notification text and an add-items button. Subclasses choose
 * what the window shows through fillItems. onCreateView calls it with null for the top level, and
 * setSelectedMedia calls it with the chosen media. Changing the selection builds a fresh window,
 * hands it to the adapter and reloads, and hides the grid behind progress until GridStateCallback
 * reports a count. The package's listener classes read and write the package-private fields
 * directly. Views and adapter exist only after onCreateView, which setSelectedMedia, showProgress,
 * onResume and refresh all rely on.
 */
package com.telteno.mobile.sync.addto;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.GridColumnAdapter;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncGridView;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SelectionManager;
import com.telteno.mobile.sync.util.DisplayUtils;

import java.util.List;

public abstract class AddToFragment extends Fragment {
	

	private Button addItemsButton;
	SyncGridView gridView;
	View progressView;
	TextView notificationText;
	boolean progressShown = false; // when set, the grid stays hidden after the item count changes
	
	private SelectionManager selectionState;
	private GridColumnAdapter adapter;
	ContentMedia selectedMedia;
	CacheWindow items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Tile width is computed before any view is built, and again on configuration change,
        // ahead of each getColumnCount call.
        DisplayUtils.computeTileWidth(getResources());

		// Handed to the adapter in onCreateView, so it outlives view recreation.
		selectionState = new SelectionManager();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// reload items to get new items
		adapter.markDirty();
		adapter.reload();
		AddToActivity activity = (AddToActivity) getActivity();
		if(activity != null) {
			// After reloading, the activity re-checks which add button fits the current page.
			activity.updateAddButton();
		}
	}
	
	/**
	 * rows is null when the broadcast carried no row extra, as CacheChangeReceiver passes it
	 * through unchanged.
	 */
	public final void onCacheChanged(long[] rows) {
		adapter.deleteMediaIds(rows);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// update views
		DisplayUtils.computeTileWidth(getResources());
		if(gridView != null) {
			gridView.setNumColumns(DisplayUtils.getColumnCount());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_to_fragment, container, false);
		
		gridView = (SyncGridView) view.findViewById(R.id.addToGrid);
		gridView.setNumColumns(DisplayUtils.getColumnCount());
		
		progressView = view.findViewById(R.id.addToProgress);
		
		items = new CacheWindow(getDatabase());
		// Null asks the subclass for its top level, such as all collections or all collaborations.
		fillItems(items, null);
		notificationText = (TextView) view.findViewById(R.id.addToNotificationText);
		
		// GridStateCallback gets count changes and uses them to reveal the grid and set the
		// empty-state text.
		adapter = new GridColumnAdapter(items, getActivity(), new GridStateCallback(this), selectionState);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		
		addItemsButton = (Button) view.findViewById(R.id.addToAddItemsButton);
		addItemsButton.setOnClickListener(new AddItemsClickListener(this));

		return view;
	}

	protected abstract void fillItems(CacheWindow items, ContentMedia current);
	
	/**
	 * Order matters: the new window is filled and loaded before the grid is hidden behind
	 * progress, and onMediaSelected runs last so overrides see the new state.
	 */
	protected void setSelectedMedia(ContentMedia media) {
		selectedMedia = media;
		items = new CacheWindow(getDatabase());
		fillItems(items, selectedMedia);
		adapter.setMediaSource(items);
		adapter.reload();
		
		gridView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);

		onMediaSelected(selectedMedia);
	}
	
	// called whenever the selected media changes, intended to be overridden if needed
	protected void onMediaSelected(ContentMedia media) {
	}
	
	/**
	 * Updates the state of the add button, including visibility and text
	 * @param visible If true, the button will be visible.
	 * @param spaceName Will be displayed on the button. Should be non-null if @param visible == true
	 */
	protected final void updateAddButton(boolean visible, String spaceName) {
		// The button is null before onCreateView, so early calls are ignored.
		if(addItemsButton != null) {
			if(visible) {
				addItemsButton.setVisibility(View.VISIBLE);
				addItemsButton.setText(String.format(getString(R.string.ADD_TO_X_BUTTON_LABEL),spaceName));
			}
			else {
				addItemsButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Handles back presses; true means the page consumed the press. This default lets the activity
	 * handle it.
	 */
	public boolean isAddAllowed() {
		// default behavior: back is not consumed
		return false;
	}
	
	protected static SQLiteDatabase getDatabase() {
		return ((SyncApplication)SyncApplication.getAppContext()).getMainDatabase();
	}
	
	protected void onItemSelected(ContentMedia item, int index) {
		setSelectedMedia(item);
	}
	
	protected abstract void addSelectedItems();
	
	public abstract AddToTarget getTarget();
	
	/**
	 * progressShown makes GridStateCallback leave the grid hidden on later count changes while the
	 * activity waits for a new list.
	 */
	public final void showProgress() {
		progressShown = true;
		gridView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}
	
	protected final ContentMedia getSelectedMedia() {
		return selectedMedia;
	}
	
	protected final GridColumnAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Returns null when the fragment is detached; otherwise the activity's current selected paths.
	 */
	public final List getSelectedItems() {
		List list = null;
		AddToActivity activity = (AddToActivity) getActivity();
		if(activity != null) {
			list = AddToActivity.getSelectedItems();
		}
		return list;
	}

	/**
	 * Entry point for media picked in the activity's title control.
	 */
	public final void onMediaChanged(ContentMedia media) {
		setSelectedMedia(media);
	}

	/**
	 * Clears any selection and returns the page to its top level.
	 */
	public final void refresh() {
		adapter.clearSelection();
		setSelectedMedia(null);
	}
}
