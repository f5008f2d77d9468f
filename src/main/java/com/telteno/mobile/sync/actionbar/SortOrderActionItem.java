/*
 * Sort menu action. It is visible for a MainActivity with no selection whose main fragment is a
 * GroupedGridFragment that is not home. Its title is the sort label that SortOptionsDialogFragment
 * derives from that fragment's arguments, and performing it opens the sort options dialog.
 */
package com.telteno.mobile.sync.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.dialogs.SortOptionsDialogFragment;
import com.telteno.mobile.sync.groupedgrid.GroupedGridFragment;

/**
 * Action bar action for controlling sort settings.
 */
public final class SortOrderActionItem extends ActionBarAction {

    @Override
    public int getActionId() {
        return R.id.action_bar_sort_order;
    }
    
    @Override
    protected void initState(final Menu menu, final FragmentActivity activity) {
        super.initState(menu, activity);
        
        if (!(activity instanceof MainActivity) || !getSelection(activity).isEmpty()) {
            visible = false;
            return;
        }
        
        Fragment f = ((MainActivity) activity).getMainFragment();
        // A missing fragment, any other fragment type or a home grid hides the item.
        if (f == null || !(f instanceof GroupedGridFragment) || ((GroupedGridFragment) f).isHome()) {
            visible = false;
            return;
        }
        
        // The label resource is read from the fragment's arguments, so the title reflects the sort
        // stored there.
        Bundle args = f.getArguments();
        int sortRes = SortOptionsDialogFragment.getSortLabelRes(args);
        
        MenuItem item = menu.findItem(R.id.action_bar_sort_order);
        item.setTitle(sortRes);
    }
    
    @Override
    public boolean perform(final FragmentActivity activity) {
        // Returns true once the dialog has been asked to show.
        SortOptionsDialogFragment.show(activity);
        return true;
    }

}
