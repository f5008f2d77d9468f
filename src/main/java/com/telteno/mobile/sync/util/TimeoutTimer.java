/*
 * Runs a callback once on a given handler after a delay, using a CallbackTimer countdown that
 * reads this object's fields directly. start must not be called while a countdown is held. That
 * countdown is released when it finishes or when cancel is called, and start may then run again.
 * cancel blocks the callback both before and after the countdown posts it.
 */
package com.telteno.mobile.sync.util;

import android.os.Handler;
import android.os.SystemClock;

import junit.framework.Assert;

public class TimeoutTimer {
	static final String TAG = TimeoutTimer.class.getSimpleName();
	
	final Handler handler;
	final Runnable callback;
	final boolean debugEnabled;
	
	CallbackTimer timer;
	long startedAtMillis;	/* diagnostic info */
	long delayMillis;
	boolean cancelled;
	
	public TimeoutTimer(Handler handler, Runnable callback, boolean debugEnabled) {
		this.handler = handler;
		this.callback = callback;
		this.debugEnabled = debugEnabled;
	}
	
	public final void start(long delay) {
		// A second start while a countdown is still held fails this assertion.
		Assert.assertNull("already started", timer);
		
		// Tick interval is the delay, capped at ten seconds
		final long tickInterval = (delay <= 10000) ? delay : 10000;
		
		if (debugEnabled && Logger.isLoggingEnabled()) {
			startedAtMillis = SystemClock.elapsedRealtime();
			delayMillis = delay;
		
			Logger.logDebug(TAG, "start, now: " + startedAtMillis + ", delay: " + delayMillis + ", this: " + this);
		}
		
		this.cancelled = false;
		// A 30000 delay gives a 10000 interval. A 4000 delay gives 4000. Ticks do nothing, so only
		// the finish matters.
		this.timer = new CallbackTimer(this, delay, tickInterval);
		this.timer.start();
	}
	
	public final void cancel() {
		cancelled = true;
		
		if (timer != null) {
			if (debugEnabled) {
				Logger.logDebug(TAG, "canceling timer: " + this);
			}
			
			timer.cancel();
			timer = null;
		}
		
		if (callback != null) {
			if (debugEnabled) {
				Logger.logDebug(TAG, "canceling timer: " + this + ", removing: " + callback);
			}
			
			// The countdown may already have finished and posted the callback, so the pending post
			// is removed from the handler as well.
			handler.removeCallbacks(callback);
		}
	}

}
