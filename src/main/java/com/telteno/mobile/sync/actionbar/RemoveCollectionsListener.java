/*
 * Dialog listener that, when the result is -1, marks every selected collection for deletion by its
 * path and then clears the selection; other results leave everything unchanged.
 */
package com.telteno.mobile.sync.actionbar;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

class RemoveCollectionsListener extends SyncDialogListener {
	
	final RemoveCollectionsAction action;
	
	final FragmentActivity activity;
	
	// ---

	RemoveCollectionsListener( final RemoveCollectionsAction action,
			final FragmentActivity activity ) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onSyncResult( int result ) {
		if ( result == -1 ) {
        	// The selection is read when the dialog closes rather than captured when it opened.
        	ArrayList<String> listIds = new ArrayList<String>();
        	
        	// Reads the cached selection, which is null for a full screen activity with no active
        	// media; that counts as no selection.
        	Set<ContentMedia> selection = ActionBarAction.getSelection((Activity) activity);
        	if (selection == null) {
        		selection = Collections.emptySet();
        	}
        	
            for (ContentMedia media : selection) {
				
				// Only media for which isFsioList is true contribute a path; the rest are logged
				// by hash key. Example: two collections and one file give an array of two paths.
				if (media.isFsioList()) {
					listIds.add(media.path);
				} else {
					Logger.logDebug(RemoveCollectionsAction.TAG, "Item was not collection skipping " + media.hashKey);
				}
			}
            
            // markListsForDeletion is skipped when no collection was selected, but the selection
            // is still cleared.
            if ( listIds.size() > 0 ) {
                String[] args = new String[listIds.size()];
                            
                listIds.toArray( args );
                
                ((SyncApplication) SyncApplication.getAppContext() ).markListsForDeletion( args );
            }

            ActionBarAction.clearSelection( activity );
		}
	}
}
