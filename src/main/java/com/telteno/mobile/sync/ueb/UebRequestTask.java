/*
 * Runs once per timer firing scheduled by UebSession, on the main thread. It builds a
 * NotificationCommand only when a user id, a non-empty ticket and a device id all exist. The
 * command carries the keep-alive and every known state. On success it writes the session's
 * pendingRequest and expirationTime, sends through the connector with the session as callback, and
 * clears the session timer. Otherwise it stops the session.
 */
package com.telteno.mobile.sync.ueb;

import com.telteno.mobile.backend.fsio.notifications.NotificationCommand;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

import junit.framework.Assert;

import org.json.JSONException;

final class UebRequestTask implements Runnable {

	final UebSession session;

	UebRequestTask(final UebSession session) {
		this.session = session;
	}

	public final void run() {
		Logger.logDebug(UebSession.TAG, "run, .., timer: " + session.timer);
		// junit Assert throws if this is not the main thread; the session fields are shared
		// without locking.
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		NotificationCommand nr = null;
		try {
			if (session.connector.getSession().getCredentials().getUserId() == null) {
				Logger.logError(UebSession.TAG, "uid not available");
			} else {
				String ticket = session.connector.getSession().getCredentials().getTicket();
				if ((ticket == null) || (ticket.equals(""))) {
					Logger.logError(UebSession.TAG, "ticket not available");
				} else {
					String deviceId = ClientPreferences.getDeviceId();
					if (FileUtils.isEmpty(deviceId)) {
						Logger.logError(UebSession.TAG, "device id not available");
					} else {
						// Read timeout is kept 20 seconds above the keep alive
						int readTimeoutMs = (session.keepAliveSeconds + 20) * 1000;
						Logger.logVerbose(UebSession.TAG, "readTimeout: " + (readTimeoutMs/1000) + ", keepalive: " + session.keepAliveSeconds);
						// With keepAliveSeconds 600, readTimeoutMs is 620000.
						nr = new NotificationCommand(deviceId, readTimeoutMs,
								session.keepAliveSeconds, session.knownStates.values());
					}
				}
			}
		} catch (final JSONException e) {
			Logger.logError(UebSession.TAG, "failed to encode req: " + e);
		}
		if (nr != null) {
			// A new command may only be set when no earlier one is outstanding.
			Assert.assertNull(session.pendingRequest);
			session.pendingRequest = nr;
			// Expiration is send time plus read timeout plus 5 s, for example 625 s at keep-alive
			// 600. UebSession.start treats a request past this point as stale.
			session.expirationTime = System.currentTimeMillis() + session.pendingRequest.getTimeoutMs();
			session.expirationTime = session.expirationTime + 5000;
			if( Logger.isLoggingEnabled())
			{
				Logger.logDebug(UebSession.TAG, "current request will expire at: " + new Date(session.expirationTime).toString() + " (" + session.expirationTime + ")");
			}
			session.connector.sendRequest(nr, session);
			// The timer that ran this task has fired, so clearing it lets scheduleRequest create
			// the next one.
			session.timer = null;
		} else {
			Logger.logDebug(UebSession.TAG, "Unable to create request. No user information available.");
			session.timer = null;
			// Failure to build a command also ends the cycle through stop.
			session.stop();
		}
		Logger.logDebug(UebSession.TAG, "run, done");
	}

}
