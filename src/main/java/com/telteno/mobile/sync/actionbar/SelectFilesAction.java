/*
 * Turns on multi selection mode in the main activity, and is shown only there while that mode is
 * off and the grid position is above zero.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;

/**
 * Switches the main grid to multi selection mode.
 */
public final class SelectFilesAction extends ActionBarAction {

	@Override
	public final boolean perform( FragmentActivity context ) {
		if ( context instanceof MainActivity ) {
			((MainActivity) context ).setActionMenuOpen( true );
		}
		
		// Returns true even when the activity is not a MainActivity and nothing changed.
		return true;
	}

	@Override
	public final int getActionId() {
		return R.id.action_bar_select_files;
	}
	
	@Override
	protected final void initState( Menu menu, FragmentActivity context ) {
		super.initState( menu, context );
		
		if ( context instanceof MainActivity ) {
    		if ( MainActivity.isActionMenuOpen() ) {
    			visible = false;
    		} else if ( (((MainActivity) context).getGridPosition() <= 0) ) { 
        		visible = false;
        	}
    	} else {
    		visible = false;
    	}
	}
}
