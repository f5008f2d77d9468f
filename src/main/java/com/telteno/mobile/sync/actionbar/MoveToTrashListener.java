/*
 * Dialog listener that acts only on a -1 result. It announces the deletion by broadcast, marks the
 * paths of all selected media for deletion in the application and clears the selection; any other
 * result does nothing.
 */
package com.telteno.mobile.sync.actionbar;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Set;

class MoveToTrashListener extends SyncDialogListener {

	final MoveToTrashAction action;
	
	final Set selection;
	
	final FragmentActivity activity;
	
	// ---

	MoveToTrashListener( MoveToTrashAction action, Set selection, FragmentActivity activity ) {
		this.action = action;
		this.selection = selection;
		this.activity = activity;		
	}

	@Override
	public final void onSyncResult( int result ) {			
		if ( -1 == result ) {
            // The broadcast is sent before the list is built, so it goes out even when nothing
            // ends up marked.
            SyncApplication.getAppContext().sendBroadcast( 
            		new Intent( MoveToTrashAction.FILE_DELETION_SELECTED_KEY ) );

            ArrayList<String> deleteList = new ArrayList<String>();
            
            for ( Object obj : selection ) {
            	// Each element must be a ContentMedia; anything else makes the cast throw
            	// ClassCastException.
            	ContentMedia media = (ContentMedia) obj;
                 
                deleteList.add( media.path );
            }
            
            // Example: a selection of three media gives an array of three paths, while an empty
            // selection only logs.
            if ( deleteList.size() > 0 ) {
                String[] args = new String[deleteList.size()];
                deleteList.toArray( args );
                ((SyncApplication) SyncApplication.getAppContext()).markForDeletion( args );
            } else {
                Logger.logDebug( MoveToTrashAction.TAG, 
                		String.format( "skipping delete as deletion list is empty." ) );
            }
                                
			// Clearing runs whether or not anything was marked.
			ActionBarAction.clearSelection( activity );
		}
	}
}
