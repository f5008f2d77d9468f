/*
 * Keeps the CPU and Wi-Fi awake for a bounded time by holding a partial wake lock and a Wi-Fi
 * lock. LockReleaseRunnable, posted on a Handler, releases both five minutes after the latest
 * acquire. Each acquireLocks call cancels the pending release and schedules a new one, so repeated
 * calls extend the hold instead of stacking locks. The Handler binds to the Looper of the thread
 * that constructs the manager.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;

import com.telteno.mobile.sync.util.Logger;

public final class HardwareLockManager {

	private final Handler handler = new Handler();
	
	private PowerManager.WakeLock wakeLock = null;
	private WifiManager.WifiLock wifiLock = null;
	
	private final Runnable releaseRunnable = new LockReleaseRunnable(this);
	
	public void acquireLocks(Context context)
	{
		// make sure any possible old timers are cleared
		handler.removeCallbacksAndMessages(null);
		
		
		// New locks are made only when one is missing; both fields are set here and cleared in
		// releaseLocks.
		if(this.wakeLock == null || this.wifiLock == null)
		{
			// acquire new locks only when they are not held yet
			PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			this.wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HardwareLocks");
			// Non-reference-counted locks end on a single release, however many times acquire ran.
			this.wakeLock.setReferenceCounted(false);
			this.wakeLock.acquire();
			
			WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			this.wifiLock = wManager.createWifiLock("HardwareLocks");
			this.wifiLock.setReferenceCounted(false);
			this.wifiLock.acquire();
			
			Logger.logDebug("HardwareLocks", "locks aquired");
		}
		
		
		// setup timer to release locks
		handler.postDelayed(releaseRunnable, 300000L);
	}
	
	public void releaseLocks()
	{
		// The null checks let releaseLocks run when nothing is held, such as the timer firing
		// after an explicit release. Nulling the fields makes the next acquireLocks create fresh
		// locks.
		if(this.wifiLock != null)
		{
			this.wifiLock.release();
			this.wifiLock = null;
		}
		
		if(this.wakeLock != null)
		{
			this.wakeLock.release();
			this.wakeLock = null;
		}
		Logger.logDebug("HardwareLocks", "locks released");

	}
}
