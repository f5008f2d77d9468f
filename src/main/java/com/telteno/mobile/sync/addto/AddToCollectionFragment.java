/*
 * Lists collections and lets the user pick one as the target for the selected items. Its
 * setSelectedMedia does not call the base version. Picking a tile therefore never opens the
 * collection or reloads the grid; it only updates the add-items button and the title.
 */
package com.telteno.mobile.sync.addto;

import android.content.Intent;
import android.os.Parcelable;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.CacheWindow;

import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class AddToCollectionFragment extends AddToFragment {
	
	@Override
	protected final void fillItems(CacheWindow items, ContentMedia current) {
		if(current == null) {
			items.showCollections(false);
		}
		else {
			items.setCollection(current);
		}
	}
	
	@Override
	protected final void setSelectedMedia(ContentMedia media) {
		
		// Visibility follows whether the adapter marks this media as selected; the label is still
		// built when the button stays hidden.
		updateAddButton(getAdapter().isSelected(media), ContentMedia.getDisplayTitle(getActivity(), media));
		
		AddToActivity activity = (AddToActivity) getActivity();
		if(activity != null) {
			if(media == null) {
				activity.updateTitle();
			}
			else {
				activity.hideMediaInTitle(media);
			}
		}
	}

	@Override
	protected final void onItemSelected(ContentMedia media, int index) {
		// Clearing before toggling keeps at most one selected collection, which addSelectedItems
		// asserts.
		getAdapter().clearSelection();
		getAdapter().toggleSelection(index);
		super.onItemSelected(media, index);
	}
	
	@Override
	protected final void addSelectedItems() {
		Set selectedMedia = getAdapter().queryMedia(getDatabase());
		// Raises a junit AssertionFailedError unless exactly one collection is selected.
		Assert.assertEquals("Only one item should be selected.", 1, selectedMedia.size());
		Intent intent = new Intent();
		ContentMedia collection = null;
		if(selectedMedia != null && !selectedMedia.isEmpty()) {
			collection = (ContentMedia) selectedMedia.iterator().next();
			List files = getSelectedItems();
            // Adds the selected paths to the chosen collection, then returns it with result code 3
            // under "selectedItem".
            AddToManager.addMediaToCollection(files, collection);
		}
		intent.putExtra("selectedItem", (Parcelable) collection);
        getActivity().setResult(3, intent);
		getActivity().finish();
	}
	

	@Override
	public final AddToTarget getTarget() {
		return AddToTarget.COLLECTION;
	}
}
