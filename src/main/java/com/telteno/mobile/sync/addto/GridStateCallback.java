/*
 * Adapter listener for an AddToFragment's grid. On each count change it fades the hidden grid back
 * in and hides progress, unless the fragment set progressShown. At the top level with no items it
 * shows a hint that depends on the page's target. It reports no further items and a constant busy
 * state.
 */
package com.telteno.mobile.sync.addto;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.AdapterListener;
import com.telteno.mobile.sync.util.Logger;

final class GridStateCallback implements AdapterListener {
	
    final AddToFragment fragment;
    
    GridStateCallback(AddToFragment fragment) {
    	this.fragment = fragment;
    }
    
    @Override
    public final void onCountChanged(int count) {
    	FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so the animation is skipped, though the
        // notification text below is still updated.
        if (activity != null) {
        	if(!(fragment.gridView.getVisibility() == View.VISIBLE) && !fragment.progressShown) {
        		fragment.gridView.setVisibility(View.VISIBLE);
				Animation gridAnimation = AnimationUtils.loadAnimation(activity, R.anim.gridview_in_anim);
        		fragment.gridView.startAnimation(gridAnimation);
        		fragment.progressView.setVisibility(View.GONE);
        	}
        }
        else {
        	Logger.logDebug("AddToFragment", "Could not update view.");
        }
        
        // For example, the collection page at its top level with count 0 shows the
        // create-collection hint. A count of 3, or any opened folder, hides the text.
        if(count==0 && fragment.selectedMedia == null) {
			fragment.notificationText.setVisibility(View.VISIBLE);
        	switch(fragment.getTarget()) {
        	
        	case COLLECTION:
        		fragment.notificationText.setText(R.string.ADD_TO_INFO_CREATE_NEW_COLLECTION);
        		break;
        	
        	case COLLABORATION:
	        	fragment.notificationText.setText(R.string.EMPTY_GROUP_SPACES_ROOT_TEXT);
	        	break;
	        	
        	default:
            	// should be impossible
            	Logger.logError("AddToFragment", "Unknown fragment target type");
            	break;
        	}
        } else {
			fragment.notificationText.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean hasMoreItems() {
        return false;
    }

    @Override
    public final boolean isBusy() {
        return true;
    }
}
