package com.telteno.mobile.backend.net;

import android.os.Handler;

import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * Ticket refresher runnable. This class is used internally by the BackendSession
 * only.
 */
final class TicketRefresher implements Runnable {
	final BackendSession session;
	final Handler handler;
	boolean stopped;

	/**
	 * The Handler binds to the current thread's looper, so run() executes on that thread.
	 */
	TicketRefresher(BackendSession aSession) {
		session = aSession;

		Logger.logDebug("BackendSession", "refresh construct");
		handler = new Handler();
	}

	@Override
	public final void run() {
		Logger.logDebug("BackendSession", "refresh handler run, stopped: " + stopped);
		// A stopped refresher must not run; stopRefresher() removes pending callbacks before
		// setting this flag.
		Assert.assertFalse(stopped);

		Assert.assertNotNull(session.ticketRefresher);
		Assert.assertNotNull(session.ticketProvider);
		// Ensure that no ticket provider is running.
		if (session.ticketProvider.isValid() == true) {
			Logger.logWarn("BackendSession", "ticket provider running");
		}
		else {
			session.ticketProvider.start(session.credentials, session.requestQueue, session);
		}
	}
}
