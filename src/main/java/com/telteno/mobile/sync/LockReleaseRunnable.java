/*
 * Calls releaseLocks on its HardwareLockManager, which posts this runnable with a five-minute
 * delay.
 */
package com.telteno.mobile.sync;

final class LockReleaseRunnable implements Runnable {

	final HardwareLockManager	manager;
	
	LockReleaseRunnable(HardwareLockManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void run()
	{
		this.manager.releaseLocks();
	}

}
