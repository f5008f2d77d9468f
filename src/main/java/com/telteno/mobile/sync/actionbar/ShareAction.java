/*
 * Opens a share chooser whose completion callback clears the selection, with visibility set by
 * browsing mode, selection, connectivity and the shared flags.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.share.Share;
import com.telteno.mobile.sync.util.ClientPreferences;

/**
 * Handles sharing shortcut for selected files.
 */
public final class ShareAction extends ActionBarAction {

	@Override
	public final int getActionId() {
		return R.id.action_bar_share;
	}

	@Override
	public final boolean perform( FragmentActivity context ) {
		Share share = new Share( context, new ShareCallback( this, context ) );
        share.showShareChooser();
		
		return true;
	}
	
	@Override
	protected final void initState( Menu menu, FragmentActivity context ) {
		super.initState( menu, context );
		
        // Hidden in main browsing mode, with no selection, offline, without full write access,
        // before the initial sync, or when the shared flags report queued, collaboration or
        // shared. The second getSelection call reads the cached set.
        if ( isMainBrowsing( context ) || getSelection( context ) == null || getSelection( context ).isEmpty() ||
        		OfflineState.isOffline() || !WriteAccessManager.isFullyWritable() ||
        		state.hasQueuedFlag() ||
        		state.hasCollaborationFlag() || state.hasSharedFlag() || 
        		!ClientPreferences.isInitialSyncCompleted() ) {
        	visible = false;
        }
	}	
}
