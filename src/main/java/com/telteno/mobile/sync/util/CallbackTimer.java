/*
 * Drives the single countdown owned by a TimeoutTimer, reading and writing that owner's
 * package-private fields directly. Ticks are ignored. When the countdown ends it clears the
 * owner's timer and posts the owner's callback to the owner's handler, unless the owner was
 * cancelled.
 */
package com.telteno.mobile.sync.util;

import android.os.CountDownTimer;
import android.os.SystemClock;

final /*package*/ class CallbackTimer extends CountDownTimer {

	final TimeoutTimer owner;
	
	CallbackTimer(final TimeoutTimer owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		
		this.owner = owner;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) { }
	
	@Override
	public final void onFinish() {
		if (owner.debugEnabled && Logger.isLoggingEnabled()) {
			final long timeWaitedMillis = SystemClock.elapsedRealtime() - owner.startedAtMillis;
			// The deviation is time waited minus requested delay: started at 1000 and finished at
			// 6050 with a 5000 delay gives 5050 waited, deviation 50.
			final long deviationMillis = timeWaitedMillis - owner.delayMillis;
			
			Logger.logDebug(TimeoutTimer.TAG, "time elapsed, time waited: " + timeWaitedMillis + ", deviation: " + deviationMillis);
		}
		
		// Clearing this lets the owner's start run again, since start asserts that no timer is
		// held.
		owner.timer = null;
		
		if (owner.cancelled) {
			if (owner.debugEnabled && Logger.isLoggingEnabled()) {
				Logger.logDebug(TimeoutTimer.TAG, "callback called after cancel, nothing to do");
			}
		} else {
			owner.handler.post(owner.callback);
		}
	}
}
