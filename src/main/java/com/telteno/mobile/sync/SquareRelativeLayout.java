/*
 * A RelativeLayout that is measured as a square sized by its width, because onMeasure passes the
 * width spec for both dimensions and ignores the height spec.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Make the parent width and height equal
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
