/*
 * Base class for the action bar menu actions, plus the shared static state they use to decide
 * visibility. configure is the entry point: it drops the cached selection and the shared
 * SelectionFlags. Then, depending on the foreground activity, it either hides every registered
 * item or posts an UpdateMenuTask on a handler, cancelling any task still pending. Subclasses
 * override initState, which creates the shared flags if needed and resets visible to true; each
 * subclass then clears visible by its own rules. updateVisibility applies that flag to the menu
 * item with the action's id.
 */
package com.telteno.mobile.sync.actionbar;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.groupedgrid.GroupedGridFragment;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

/**
 * Handles the action bar state for pre-defined and user selected media.
 */
public abstract class ActionBarAction {
	
	static final String TAG = ActionBarAction.class.getSimpleName();
	
	public abstract boolean perform( FragmentActivity activity );
	
	public abstract int getActionId();
	
	/**
	 * Shared by every action and rebuilt lazily by the first initState call after configure resets
	 * it, so all actions in one update read the same flags.
	 */
	protected static SelectionFlags state = null;
	
	/**
	 * Registry walked by hideAll and findById; a new action appears in neither unless it is added
	 * here.
	 */
	static ArrayList<ActionBarAction> actions = new ArrayList<ActionBarAction>( Arrays.asList(
		new SelectFilesAction(),
		new CastActionItem(),
    	new SearchAction(),
		new OfflineAction(),
		new ShareAction(),
		new FavoriteAction(),
		new AddToActionItem(),
		new MoveToTrashAction(),
		new OpenWithAction(),
		new DownloadAction(),
		new RemoveCollectionsAction(),
		new RemoveFromCollectionAction(),
		new CreateCollectionActionItem(),
		new CreateFolderAction(),
		new SortOrderActionItem() ) );
	
	private static Handler handler = null;
	
	private static Runnable pendingRunnable = null;
	
	/**
	 * Raw Set cached until configure or clearSelection resets it; it can stay null for a full
	 * screen activity without active media.
	 */
	private static Set cachedSelection = null;

	protected boolean visible = true;
	
	// ---
	
	/**
	 * Shows the action's menu item when the action is visible, otherwise hides it.
	 */
	static void updateVisibility( ActionBarAction action, Menu menu ) {
		if ( action.visible ) {
			MenuItem item = menu.findItem( action.getActionId() );
			
			if ( item == null ) {
				Logger.logError( TAG, "Can not find action menu item " + action.getActionId() + " so not showing." );
			} else if ( !item.isVisible() ) {
				item.setVisible( true );
			}
		} else {
			action.hideItem( menu );
		}
	}
	
	public static void hideAll( Menu menu ) {
		for ( ActionBarAction action : actions ) {
        	action.hideItem( menu );
        }
	}
	
	public static void configure( Menu menu, FragmentActivity activity ) {
    	if ( activity == null ) {
    		Logger.logWarn( TAG, "ActionBar not configured with null context." );
    	} else if ( !SyncApplication.isActivityInForeground( activity ) ) {
    		Logger.logWarn( TAG,
    				"ActionBar not configured as " + activity.getClass().getSimpleName() +
    				" is not currently at foreground." );
    	} else {
        	Assert.assertNotNull( "Null action menu -reference.", menu );
        	
        	// Only the latest pending update is kept.
        	if ( handler == null ) {
        		// The handler is bound to the looper of the thread that first calls configure, and
        		// every later update is posted there.
        		handler = new Handler();
        	} else if ( pendingRunnable != null ) {
        		// Example: two configure calls in a row leave only the second UpdateMenuTask
        		// queued.
        		handler.removeCallbacks( pendingRunnable );
        		pendingRunnable = null;
        	}
        	
        	cachedSelection = null;
        	state = null; // Also reset the flags!
        	
        	boolean update = true;
        	
	        if ( activity instanceof MainActivity ) {
		        MainActivity main = (MainActivity) activity;
	
		        // With the drawer open the menu is neither updated nor hidden; it keeps whatever
		        // items were visible.
		        if ( main.isDrawerOpen() ) {
		        	update = false;
		        } else if ( main.getMainFragment() instanceof GroupedGridFragment ) {	
		        	// Grouped grid browsing shows the actions.
		        } else {
		        	hideAll( menu );
		        	update = false;
		        }
	        } else if ( activity instanceof FullScreenActivity ) {
	        	// NOP
	        } else {
	        	// Other activities hide all actions from the menu.
	        	hideAll( menu );
	        	update = false;
	        }
	        
			if ( update ) {	
				pendingRunnable = new UpdateMenuTask( activity, menu );
				handler.post( pendingRunnable );
			} else {
				Logger.logDebug( TAG, "Not showing actions at activity " + activity.getClass().getSimpleName() );
			}
    	}		
	}
	
	public static ActionBarAction findById( int id ) {
		for ( ActionBarAction action : actions ) {
			// Returns the first action in list order whose id matches, or null when none does.
			if ( id == action.getActionId() ) {
				return action;
			}
		}

		return null;
	}

	// ---
	
	protected void initState( Menu menu, FragmentActivity context ) {
		// The first action configured after a reset builds the flags from itself and the context;
		// later actions reuse them.
		if ( state == null ) {
			state = new SelectionFlags( this, context ); 
		}
		
    	// Resets the flag so each update starts visible and subclasses only have to turn it off.
    	visible = true;
    }
	
	private void hideItem( Menu menu ) {
    	MenuItem item = menu.findItem( getActionId() );
    	
    	if ( item == null ) {
    		Logger.logError( TAG, "Can not find action menu item " + getActionId() + " so not hiding." );
    	} else {
	    	if ( item.isVisible() ) {		    		
	    		item.setVisible( false );
	    	}
	    	
	    	// Collapsing runs even when the item was already hidden, so an expanded action view
	    	// does not stay open behind a hidden item.
	    	item.collapseActionView(); // Also collapse...
    	}
    }
    
	@SuppressWarnings( "unchecked" )
    protected static Set getSelection( Activity activity ) {
		if ( cachedSelection == null ) {
			// Full screen yields a one-element set holding the active media. Without active media
			// the cache stays null, and the lookup repeats on the next call.
			if ( activity instanceof FullScreenActivity ) {
				ContentMedia media = ((FullScreenActivity) activity).getActiveMedia();
				
				if ( media != null ) {
					cachedSelection = new HashSet( Arrays.asList( new ContentMedia[] { media } ) );
				}
			} else {
				if ( activity instanceof MainActivity ) {
					cachedSelection = ( SyncApplication.getSharedCache().getSelectedMedia(
							((SyncApplication) SyncApplication.getAppContext()).getMainDatabase() ) );
				} else {
					// Any other activity gets an empty set, so callers see no selection there.
					cachedSelection = ( new HashSet() );
				}
			}
		}
		
		return cachedSelection;
	}
	
	protected static void clearSelection( FragmentActivity activity ) {
		cachedSelection = null;
		
		// Clears both the local cache and the application-wide selection, then leaves multi
		// selection mode when it is on.
		SyncApplication.getSharedCache().clearSelections();
		
		if ( activity != null && activity instanceof MainActivity ) {
    		MainActivity main = ((MainActivity)activity);
    		
    		if ( MainActivity.isActionMenuOpen() ) {
    			main.setActionMenuOpen( false );
    		}
    	}
	}
	
	/**
	 * While search results are shown, rebuilds the menu so the search view shows the query again.
	 */
	protected static void updateSearchHintOnScreenIfNeeded( FragmentActivity activity ) {
		if ( activity instanceof MainActivity && ((MainActivity) activity).isSearchActive() ) {
			((MainActivity) activity).refreshActionMenu();
		}
	}

	/**
	 * @return True if actual browsing has not been set to multi selection/overlay mode in MainActivity.
	 */
	protected static boolean isMainBrowsing( FragmentActivity activity ) {
    	return ( activity instanceof MainActivity && !MainActivity.isActionMenuOpen() );
	}
}
