/*
 * Keeps one login session against the backend: the Credentials token, an HttpContext that executes
 * requests, and a table of pending requests. open() starts a TicketProvider that reports back
 * through onTicketReady or onFailure. The first ticket arrives while no refresher exists, so
 * getState reads LOGIN; that ticket goes to the LoginObserver and creates a TicketRefresher, which
 * restarts the provider when the ticket lifetime runs out. send() records the caller's callback
 * and executes the request with this session as its callback. onRequestDone therefore sees every
 * result first and may post a RetryRunnable after 500 ms before handing the request to the caller.
 */
package com.telteno.mobile.backend.net;

import android.os.Handler;

import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * This class holds the credentials used for most request over HTTP, the
 * ticket (read: logged in session) info, as well as provides some common
 * methods to send HTTP requests in background and handle retries.
 *
 */
public class BackendSession implements TicketListener,
RequestCallback {

	/**
	 * Holds the token set in onTicketReady; every request sent through this session gets it, and
	 * TicketRefresher passes it back to the provider.
	 */
	protected final Credentials credentials;
	protected final HttpContext requestQueue;
	/**
	 * Set only on the login path of onTicketReady; its mere presence makes getState return REFRESH
	 * instead of LOGIN.
	 */
	protected TicketRefresher ticketRefresher;
	protected TicketProvider ticketProvider;
	private RequestMarker sessionCallback;
	/**
	 * Number of send calls since the last ticket delivery; onTicketReady uses it to detect idle
	 * ticket periods and then zeroes it.
	 */
	protected long requestCount;
	/**
	 * Consecutive ticket deliveries with no sends in between, compared with getMaxIdleIntervals.
	 */
	protected int idleIntervals;
	/**
	 * Set by open and cleared once a login outcome is delivered or cancelLogin runs;
	 * isLoginPending tests it.
	 */
	protected LoginObserver loginObserver;
	private ArrayList<RequestStats> listeners;
	/**
	 * Maps each in-flight request to the caller's RequestCallback; the entry stays while a retry
	 * waits so RetryRunnable can recover the callback.
	 */
	final Map pendingRequests;

	/**
	 * Created on the thread that builds the session, so delayed retries run on that thread's
	 * Looper.
	 */
	private Handler handler = new Handler();

	protected BackendSession(Credentials aCredentials) {
		credentials = aCredentials;
		requestQueue = new HttpContext();
		sessionCallback = null;

		pendingRequests = new HashMap();

	}

	private void notifyListeners(RequestEvent aEvent)
	{
		// Without a listener list nothing is counted.
		if (listeners != null) {
			for (RequestStats stats : listeners) {
				stats.increment(aEvent);
			}
		}
	}

	public final boolean isLoggedIn() {

		// A cleared token is the empty string, which hasToken rejects, so a closed or invalidated
		// session reads as logged out.
		if (credentials.hasToken()) {
			if (!credentials.isExpired()) {
				return true;
			}
				Logger.logDebug("BackendSession", "Ticket has expired");
		}

		return false;
	}
	
	public final void open(TicketProvider aTicketProvider, LoginObserver aLoginObserver) {

		Assert.assertFalse("Session already open", isLoggedIn());
		Assert.assertNotNull(aTicketProvider);
		Assert.assertNotNull(aLoginObserver);

		// Just in case if a ticket refresher was previously running.
		if (ticketRefresher != null) {
			// The refresher must go before the new login starts: while it exists getState reports
			// REFRESH, and the new ticket would not be handled as a login.
			stopRefresher();
		}

		Assert.assertNull(ticketRefresher);

		// Could there be a ticket provider running?
		if ((ticketProvider != null)) {
			// Only a provider that is still working is cancelled; a finished one is simply
			// dropped.
			if (ticketProvider.isValid()) {

				// There is a previously running ticket provider, that should be cancelled.
				Logger.logDebug("BackendSession", "Cancel previous ticket provider.");
				ticketProvider.cancel(requestQueue);
			}
			ticketProvider = null;
		}

		// Everything ok. Assign a callback to the new ticket provider.
		ticketProvider = aTicketProvider;

		// Assign observer.
		loginObserver = aLoginObserver;

		// The session itself is the TicketListener, so the outcome arrives in onTicketReady or
		// onFailure.
		ticketProvider.start(credentials, requestQueue, this);
	}


	public final void cancelLogin() {
		// Just to ensure that the ticket provider is running.
		Assert.assertNotNull(ticketProvider);
		Assert.assertTrue(ticketProvider.isValid());
		Assert.assertSame(LoginState.LOGIN, getState());

		ticketProvider.cancel(requestQueue);
		ticketProvider = null;

		loginObserver = null;
	}

	public final boolean isLoginPending() {
		return loginObserver != null;
	}

	public final void close() {

		// Callers must finish or cancel logins and requests first; close does not cancel them
		// itself.
		Assert.assertNull("Closing session with ongoing login", loginObserver);
		Assert.assertEquals("Closing session with ongoing requests", 0, pendingRequests.size());

		if (ticketProvider != null && ticketProvider.isValid()) {
			ticketProvider.cancel(requestQueue);
		}
		ticketProvider = null;

		// Stop the on going ticket refresher if any.
		if (ticketRefresher != null) {
			Logger.logDebug("BackendSession", "refresh handler stop");
			ticketRefresher.handler.removeCallbacks(ticketRefresher);
			ticketRefresher.stopped = true;
			ticketRefresher = null;
		}

		// Clear credentials and session data.
		credentials.clearToken();
		requestQueue.reset();

	}

	public final void send(BackendRequest aRequest, RequestCallback aCallback) {

		Assert.assertNotNull(aRequest);
		Assert.assertNotNull(aCallback);

		// Counted before execution, so any send during a ticket period keeps that period from
		// being treated as idle.
		requestCount++;
		// Registered before execute because onRequestDone asserts that the request is present in
		// the table.
		pendingRequests.put(aRequest, aCallback);

		// Passing this session rather than the caller's callback routes completion through
		// onRequestDone for retry handling.
		aRequest.execute(credentials, requestQueue, this);
		notifyListeners(RequestEvent.REQUESTS_SENT);
	}

	public final void cancel(BackendRequest aRequest) {

		Assert.assertNotNull(aRequest);
		Assert.assertNotNull(requestQueue);
		
		if (pendingRequests.containsKey(aRequest) == false) {
			Logger.logWarn("BackendSession", "Cancelling nonexistent request.");
		}

		// A cancelled request never gets onRequestDone, so its entry is removed here instead of on
		// the completion path.
		aRequest.cancel(requestQueue);
		pendingRequests.remove(aRequest);
	}

	/**
	 * Drops the token and the refresher and zeroes the idle statistics; afterwards isLoggedIn is
	 * false and open may be called again.
	 */
	public final void invalidate() {

		Logger.logDebug("BackendSession", "invalidate ticket, mTicketRefresher: " + ticketRefresher + ", mLoginObserver: " + loginObserver);

		// Clear obsolete credentials.
		credentials.clearToken();
		
		// Stop refreshing ticket.
		stopRefresher();
		
		// Reset statistics.
		requestCount = 0;
		idleIntervals = 0;
	}
	
	private void stopRefresher() {
		
		if (ticketRefresher != null) {
			Logger.logDebug("BackendSession", "refresh handler stop");
			ticketRefresher.handler.removeCallbacks(ticketRefresher);
			ticketRefresher.stopped = true;
			ticketRefresher = null;
		}
	}

	@Override
	public void onTicketReady(String aTicket, int expiresIn) {

		long expiresAt = 0;
		long totalExpiryInMsec = 0;

		// Ticket expiry is given in seconds.
		expiresAt = System.currentTimeMillis() / 1000 + expiresIn;
		Logger.logVerbose("BackendSession", "Ticket will expire at: " + expiresAt);

		credentials.setToken(aTicket, expiresAt);

		Logger.logDebug("BackendSession", "ticketReady, reason: " + getState().toString());

		// LOGIN here means no refresher existed yet, so this is the ticket requested by open.
		LoginState loginState = getState();

		// A Login request.
		if (loginState == LoginState.LOGIN) {

			// On the login path a new refresher is created after the observer is told; on a
			// refresh the existing refresher is posted again below.
			if (loginObserver == null) {
				Logger.logDebug("BackendSession", "ticketReady, observer is null");
			}
			else {
				loginObserver.onLoginSuccess();
				loginObserver = null;
			}

			// Start a ticket refresher for this new session.
			ticketRefresher = new TicketRefresher(this);
		}

		// A Re-login request issued by Oneid.
		else if (loginState == LoginState.ONEID_RELOGIN) {

			if (loginObserver == null) {
				Logger.logDebug("BackendSession", "ticketReady for ONEID_RELOGIN, observer is null");
			}
			else {
				loginObserver.onLoginSuccess();
				loginObserver = null;
			}
		}

		if (loginObserver != null)		{
			Logger.logWarn("BackendSession", "ticketReady, mLoginObserver: " + loginObserver);
		}
		Logger.logVerbose("BackendSession", "requestCount: " + requestCount + ", idleIntervals: " + idleIntervals);


		// Idle check: if getMaxIdleIntervals returns 3, three consecutive tickets that arrive with
		// requestCount 0 raise idleIntervals to 3, and the session invalidates instead of
		// refreshing; any send in between resets the run.
		boolean startRefresher = true;
		if (requestCount == 0) {
			idleIntervals++;
			if (idleIntervals >= getMaxIdleIntervals()) {
				// reset
				idleIntervals = 0;
				startRefresher = false;
			}
		}
		else {
			idleIntervals = 0;
		}

		if (startRefresher == true) {
			// Starts a new counting period for the next idle check.
			requestCount = 0;
			// expiresIn is in seconds, so 3600 becomes 3,600,000 ms and the provider restarts when
			// the ticket would expire; the long literal keeps the product from overflowing int.
			totalExpiryInMsec = expiresIn * 1000L;
		
			if (totalExpiryInMsec > 0) {
				Logger.logDebug("BackendSession", "refresh start: " + totalExpiryInMsec);
			}
			else {
				Logger.logError("BackendSession", "refresh start: invalid delay: " +totalExpiryInMsec+ ", converting to: "+60 * 1000);
				// A zero or negative lifetime falls back to a one-minute refresh delay.
				totalExpiryInMsec = 60 * 1000;
			}


			ticketRefresher.handler.postDelayed(ticketRefresher, totalExpiryInMsec);
		}
		else {
			Logger.logDebug("BackendSession", "stopping the ticket refresher and closing the session");

			// Clears the token, so isLoggedIn becomes false and a new open is needed.
			invalidate();
		}
	}

	@Override
	public final void onFailure(IOException aException, final int aStatusCode) {

		LoginState loginState = getState();

		Logger.logDebug("BackendSession", "ticketFailed " + aStatusCode + ", reason: " + loginState.toString());

		/**
		 * Login failed.
		 */
		if (loginState == LoginState.LOGIN ||
		    loginState == LoginState.ONEID_RELOGIN) {

			if (loginObserver != null) {
				loginObserver.onLoginFailure(aException, aStatusCode);
				loginObserver = null;
			}
			else {
				Logger.logDebug("BackendSession", "Login failed but no observer to notify about it.");
			}
		}

		else {
			// Outside a login, a failed ticket means a refresh failed: refreshing stops, and the
			// current token is kept until it expires.
			stopRefresher();

			if (sessionCallback != null) {
				RequestMarker requestMarker = sessionCallback;
			}
		}

		if (loginObserver != null) {
			Logger.logWarn("BackendSession", "ticketFailed, mLoginObserver: " + loginObserver);
		}
	}

	/**
	 * Integer.MAX_VALUE puts the idle limit out of reach for practical purposes.
	 */
	protected int getMaxIdleIntervals() {
		// A subclass may override this if it requires re-login after certain idle time.
		return Integer.MAX_VALUE;
	}

	/**
	 * Only REFRESH or LOGIN are produced here; ONEID_RELOGIN can only come from an override.
	 */
	protected LoginState getState() {

		if (ticketRefresher != null) {
			return LoginState.REFRESH;
		}

		return LoginState.LOGIN;
	}

	@Override
	public final void onRequestDone(BackendRequest aRequest) {

		Assert.assertNotNull(aRequest);
		Assert.assertTrue(pendingRequests.containsKey(aRequest));
		Assert.assertFalse(aRequest.isCancelled());

		// A successful request leaves the table and goes straight to the caller's callback.
		if (aRequest.isSuccessful()) {
			((RequestCallback) pendingRequests.remove(aRequest)).onRequestDone(aRequest);
			notifyListeners(RequestEvent.REQUESTS_SUCCEEDED);
		}
		else {

			// consumeRetry returns the remaining count and then decrements it: with the default of
			// three, a retriable failure yields 3, 2, 1 and then 0 on successive calls.
			int retries = aRequest.consumeRetry();

			Logger.logDebug("BackendSession", "failed, retries left : " + retries);

			if (retries > 0) {

				// RETRYWAIT keeps the entry in pendingRequests; RetryRunnable resets the request
				// before resending, because execute requires NOT_STARTED.
				aRequest.state  = RequestState.RETRYWAIT;

				if (handler.postDelayed(new RetryRunnable(this, aRequest), 500)) {

					notifyListeners(RequestEvent.REQUESTS_RETRIED);
					return;
				}
				else { // retry post failed, simulate a 'failed' state for the request.
					Logger.logError("BackendSession", "retry post failed, aborting retry");
					// The request must read as COMPLETED because isSuccessful fails its assertion
					// for any state other than COMPLETED or CANCELLED.
					aRequest.state = RequestState.COMPLETED;
					((RequestCallback) pendingRequests.remove(aRequest)).onRequestDone(aRequest);
					notifyListeners(RequestEvent.REQUESTS_FAILED);
				}
			}
			else {
				Logger.logDebug("BackendSession", "failed, no retries left");
				((RequestCallback) pendingRequests.remove(aRequest)).onRequestDone(aRequest);
				notifyListeners(RequestEvent.REQUESTS_FAILED);
			}
		}
	}

	protected final Set getPendingRequests() {

		if (pendingRequests == null) {
			return null;
		}

		// A live key view: it reflects later sends and removals.
		return pendingRequests.keySet();
						
	}
}
