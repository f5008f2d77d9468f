/*
 * Runs a delayed retry posted by BackendSession.onRequestDone. It takes the caller's callback out
 * of pendingRequests and, unless the request was cancelled in the meantime, resets the request and
 * sends it again. Sending again re-registers the callback.
 */
package com.telteno.mobile.backend.net;

import com.telteno.mobile.sync.util.Logger;

final class RetryRunnable implements Runnable {

	final BackendSession session;
	final BackendRequest request;

	RetryRunnable(BackendSession aSession, BackendRequest aRequest) {
		session = aSession;
		request = aRequest;
	}

	@Override
	public final void run() {
		Logger.logDebug("BackendSession", "retry run: ..");
		RequestCallback callback = (RequestCallback) session.pendingRequests.remove(request);

		if (request.isCancelled()) {
			Logger.logDebug("BackendSession", "retry run: request was already cancelled, so no need to execute anymore.");
		}
		else {			
			Logger.logDebug("BackendSession", "retry run: execute");
			request.reset();
			session.send(request, callback);
	   	}
	}
}
