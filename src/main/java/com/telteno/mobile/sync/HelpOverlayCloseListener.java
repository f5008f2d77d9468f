/*
 * Closes the help overlay by finishing its activity when the attached view is tapped.
 */
package com.telteno.mobile.sync;

import android.view.View;

final class HelpOverlayCloseListener implements View.OnClickListener {
	
	final HelpOverlayActivity activity;
	
	HelpOverlayCloseListener(HelpOverlayActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.finish();
	}
}
