/*
 * Lets the user browse collaborations and their folders to pick where the selected files are
 * copied. At the root (null current media) it lists collaborations and hides the add-items button.
 * Inside a collaboration or folder it lists the sources under it and labels the button with that
 * folder's title. setSelectedMedia also marks the folder as selected in the adapter, so
 * addSelectedItems can read it back through queryMedia. Back presses walk up by parent path in
 * isAddAllowed.
 */
package com.telteno.mobile.sync.addto;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.FileUtils;

import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class AddToCollaborationFragment extends AddToFragment {

	@Override
	protected final void fillItems(CacheWindow items, ContentMedia current) {
		if(current == null) {
			items.setShowingSources(false);
			items.showCollaborations();
			updateAddButton(false, null); // collaborations root selected -> add disable
		}
		else {
			items.setShowingSources(true);
			items.setParentFolder(current);
			items.disableAutoFetch();
			updateAddButton(true, ContentMedia.getDisplayTitle(getActivity(), current));	// when showing sources, always enable add
		}
	}
	
	// in collaborations view, this should be called when user clicks on a collab, or goes up or down folders
	@Override
	protected final void onMediaSelected(ContentMedia media) {
		AddToActivity activity = (AddToActivity) getActivity();
		
		// The collaborations root media is handled like null: the add button is hidden and the
		// title goes back to the item count.
		if(media == null || media == MainActivity.COLLABORATIONS_ROOT_MEDIA) {
			updateAddButton(false, null);
			// getActivity is null once the fragment is detached, so the title is left alone then.
			if(activity != null) {
				activity.updateTitle();
			}
		} else {
			updateAddButton(true, ContentMedia.getDisplayTitle(getActivity(), media));
			if(activity != null) {
				activity.showMediaInTitle(media);
			}
		}
	}
	

	@Override
	public final boolean isAddAllowed() {
		boolean consumedBack = false;
		ContentMedia folder = getSelectedMedia();
		if(folder != null) {
			String parentPath = FileUtils.getParentPath(folder.path);
			if(!TextUtils.isEmpty(parentPath)) {
				if(FileUtils.isCollabRoot(parentPath)) {
					String collabRoot = FileUtils.getCollabRoot(parentPath);
		        	// If the collaboration lookup returns null, setSelectedMedia(null) drops back
		        	// to the root list.
		        	ContentMedia parentFolder = SyncDatabase.findCollaborationById(getDatabase(), collabRoot);
					setSelectedMedia(parentFolder); // null is allowed
					consumedBack = true;
				}
				else {
		        	ContentMedia parentFolder = SyncDatabase.findByParentAndName(parentPath, getDatabase());
		        	if(parentFolder != null) {
		        		setSelectedMedia(parentFolder);
		        		consumedBack = true;
		        	}
				}
			}
			else {
				// was in personal/collab root
				setSelectedMedia(null);
				consumedBack = true;
			}
		}
		return consumedBack;
	}

	@Override
	protected final void setSelectedMedia(ContentMedia media) {
		// Clearing first keeps at most the current folder selected, which is the single item
		// addSelectedItems requires.
		getAdapter().clearSelection();
		if(media != null && media != MainActivity.COLLABORATIONS_ROOT_MEDIA) {
			// The base call rebuilds and reloads the grid for this folder, then calls
			// onMediaSelected to update the button and title.
			super.setSelectedMedia(media);
			getAdapter().selectMedia(media);		// select so it can be added when Add is clicked
		}
		else {
			super.setSelectedMedia(null);
		}
		
	}
	
	@Override
	protected final void onItemSelected(ContentMedia media, int position) {
		super.onItemSelected(media, position);
	}

	@Override
	protected final void addSelectedItems() {
		Set selectedMedia = getAdapter().queryMedia(getDatabase());
		// Raises a junit AssertionFailedError unless exactly one media is selected.
		Assert.assertEquals("Only one collaboration item should be selected for add.", 1, selectedMedia.size());
		ContentMedia collaboration = null;
		if(selectedMedia != null && !selectedMedia.isEmpty()) {
			collaboration = (ContentMedia) selectedMedia.iterator().next();
			List files = getSelectedItems();
			if(collaboration.isCollaboration() || collaboration.isInCollaboration()) {
			    // The destination is relative to the collaboration root. For a made-up API path
			    // "/collab:abc/docs/x", the first "/collab:<name>/" segment is removed, giving
			    // "docs/x/". A collaboration itself maps to "files/".
			    String collaborationRootPath = FileUtils.getCollabRoot(collaboration.getApiPath());
			    String destinationPath;
	            if(collaboration.isInCollaboration()) {
	                destinationPath = collaboration.getApiPath().replaceFirst("/collab:([^/]*)/", "");
	                destinationPath += "/";
	            }
	            else {
	                destinationPath = "files" + "/";
	            }
			    AddToManager.copyFiles(destinationPath, files, collaborationRootPath);
			}
		}
		// Result code 3 with the chosen media under "selectedItem", the same code and key used by
		// the collection page and CacheChangeReceiver.
		Intent intent = new Intent();
		intent.putExtra("selectedItem", (Parcelable) collaboration);
        getActivity().setResult(3, intent);
		getActivity().finish();
	}

	@Override
	public final AddToTarget getTarget() {
		return AddToTarget.COLLABORATION;
	}
}
