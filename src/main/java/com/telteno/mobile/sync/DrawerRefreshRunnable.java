/*
 * Closes the main activity's navigation drawer; DrawerChildClickListener posts it to a Handler so
 * this runs after the tap has been handled.
 */
package com.telteno.mobile.sync;

final class DrawerRefreshRunnable implements Runnable {

	final DrawerChildClickListener listener;
	
	DrawerRefreshRunnable(DrawerChildClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		this.listener.activity.drawerLayout.closeDrawer(this.listener.activity.drawerList);
	}
}
