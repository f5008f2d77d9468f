/*
 * A LinearLayout inflated from XML that, after the standard animation-end handling, checks for an
 * optional Marker.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AnimatedLinearLayout extends LinearLayout {
	
	private Marker animation;

	public AnimatedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onAnimationEnd() {
    	super.onAnimationEnd();
        if (animation != null) {
        	final Marker listener = animation;
        }
    }
    
}
