/*
 * Removes the selected items from their collection after the user confirms in a two-button dialog.
 * On a -1 result, the listener gathers the last sync time of each selected media that has a remote
 * sync timestamp, hands those ids to the application to mark for deletion and clears the
 * selection. initState decides visibility from offline state, write access, initial sync, the
 * selection, the shared flags and whether the current media is starred.
 */
package com.telteno.mobile.sync.actionbar;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Set;

public class RemoveFromCollectionAction extends ActionBarAction {
	
	static final String TAG = RemoveFromCollectionAction.class.getSimpleName();
	
	private static final String CONFIRM_TAG = TAG + ".confirm";

	// ---

	@Override
	public final boolean perform(final FragmentActivity activity) {
        
        String title = activity.getString( R.string.CONFIRM_REMOVE_FROM_COLLECTION_TITLE_ANDROID );
        String message = activity.getString( R.string.CONFIRM_REMOVE_FROM_COLLECTION_LABEL );

        String button1 = activity.getString( R.string.REMOVE_BUTTON_LABEL );
        String button2 = activity.getString( R.string.CANCEL_ITEM_LABEL );

        SyncDialog.showTwoButtonDialog(activity, CONFIRM_TAG, title, message, button1, button2,
                new SyncDialogListener() {
					@Override
                    protected final void onSyncResult( int result ) {
                        if (result == -1) {
                            
                        	ArrayList<Long> ids = new ArrayList<Long>();
                            
                            // The selection is read when the dialog closes, so it reflects any
                            // change made while the dialog was open.
                            Set<ContentMedia> selection = ActionBarAction.getSelection((Activity) activity);
                            
                            for (ContentMedia media : selection) {
                                
                            	// Items are identified by their last sync time, not their path;
                            	// media without a remote sync timestamp are skipped.
                            	if (media.hasRemoteSyncTimestamp()) {
	                                ids.add(media.getLastSyncTime());
                                } else {
                                    Logger.logDebug(TAG, "Item was not collection skipping " + media.hashKey);
                                }
                            }

                            if (ids.size() > 0) {
                                SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
                                application.markListItemsForDeletion( ids );
                            }

                            ActionBarAction.clearSelection( activity );
                        }
                    }

                } );
		
		// Returns true right after showing the dialog; the removal itself happens only in the
		// listener callback.
		return true;
	}

	@Override
	public final int getActionId() {
		return R.id.action_bar_remove_from_collection;
	}

	@Override
	protected final void initState( Menu menu, FragmentActivity context ) {
		// Must run first: it creates the shared state used below and resets visible to true.
		super.initState( menu, context );
		
		Set selection = getSelection( context );
		
		// Any one of these conditions hides the item. For example, in the main activity outside
		// multi selection mode it stays hidden whatever the selection holds.
		if ( OfflineState.isOffline() || !WriteAccessManager.isFullyWritable() ||
				selection == null || selection.isEmpty() ||
				(context instanceof MainActivity && !MainActivity.isActionMenuOpen()) ||
				state.hasCollectionsFlag() ||
				!ClientPreferences.isInitialSyncCompleted() ) {
			visible = false;
        } else {
        	// Otherwise the item stays visible only when the locked flag is set and the current
        	// media, if any, is not starred.
        	if ( ! state.hasLockedFlag() ) {
        		visible = false;
        	}         	


        	if ( state.hasCollectionsFlag() ) {
        		visible = false;
        	} else {
        		// Current media comes from the main activity or the full screen activity; for any
        		// other activity it stays null, and only the locked flag decides.
        		ContentMedia media = null;
	            if ( context instanceof MainActivity ) {
	                media = ((MainActivity) context).getCurrentMedia();
	            } else if ( context instanceof FullScreenActivity ) {	
	                media = FullScreenActivity.getCurrentMediaStatic();
	            }
        		            
	            if ( media != null && media.isStarred() ) {	            		            	
            		visible = false;
            	}
	        }
        }
	}
}
