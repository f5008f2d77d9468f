/*
 * Runnable posted after a sidebar group click that refreshes the owning activity's sidebar when it
 * runs.
 */
package com.telteno.mobile.sync;

final class DrawerPostRunnable implements Runnable {

	final DrawerGroupClickListener listener;

	DrawerPostRunnable(DrawerGroupClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.updateSidebar();
	}
}
