/*
 * Runnable that refreshes the action bar and its menu. For a MainActivity, it shows the selection
 * title, the logo or a refreshed fragment according to the action-menu and top-level state, and
 * sets the drawer indicator to match. It then recomputes every registered action's state and
 * visibility, or hides every item when the selection title reports nothing selected.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.sync.MainActivity;

/**
 * Updates action bar content.
 */
final class UpdateMenuTask implements Runnable {
    final FragmentActivity activity;
    final Menu menu;
    
    UpdateMenuTask(final FragmentActivity activity, final Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void run() {
        // Becomes false only when the action menu is open and nothing is selected. Activities
        // other than MainActivity get the full item refresh.
        boolean multiSelected = true;
        
        if (activity instanceof MainActivity) {
            if (MainActivity.isActionMenuOpen()) {
                multiSelected = ActionBarHelper.updateSelectionTitle(activity);
                ((MainActivity) activity).setDrawerIndicator(false);
            } else if (((MainActivity) activity).isAtTopLevel()) {
                ActionBarHelper.resetActionBar(activity);
                ((MainActivity) activity).setDrawerIndicator(true);
            } else {
                ((MainActivity) activity).refreshCurrentFragment();
                ((MainActivity) activity).setDrawerIndicator(true);
            }
        }
        
        // Update the menu action items to fit the current conditions and selection state.
        if (multiSelected) {
            // Every action's initState runs before any visibility is applied, so all state is
            // settled before the menu items change.
            for (ActionBarAction action : ActionBarAction.actions) {
                action.initState(menu, activity);
            }
            
            for (ActionBarAction action : ActionBarAction.actions) {
                ActionBarAction.updateVisibility(action, menu);
            }
        } else {
            // With the action menu open and an empty selection, no per-action state is computed.
            ActionBarAction.hideAll(menu);
        }
    }
    
}
