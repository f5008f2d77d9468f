/*
 * Runs a repeating cycle of server notification requests for the signed-in user. scheduleRequest
 * arms a TimeoutTimer that runs UebRequestTask, which sends a NotificationCommand with every entry
 * of knownStates; the connector answers through onRequestDone. onRequestDone stores new state
 * entries, tells the listener which journaling contexts changed, adapts keepAliveSeconds and
 * schedules the next request. Failures are classified into an ErrorKind, and handleError picks the
 * retry delay. timer, pendingRequest and expirationTime are shared with UebRequestTask, and all
 * entry points assert they run on the main thread. start, stop, pause and resume move between
 * NOT_STARTED, STARTED and PAUSED.
 */
package com.telteno.mobile.sync.ueb;

import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.notifications.ErrorInfo;
import com.telteno.mobile.backend.fsio.notifications.NotificationCommand;
import com.telteno.mobile.backend.fsio.notifications.NotificationEntry;
import com.telteno.mobile.backend.fsio.notifications.NotificationResult;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.journal.JournalingContext;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.ForegroundChecker;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.TimeoutTimer;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class UebSession implements RequestCallback {

	static final String TAG = UebSession.class.getSimpleName();

	/**
	 * For each type, initStates creates a starting entry under owner "me".
	 */
	private static final String[] NOTIFICATION_TYPES = {
		"fsio:account",
		"fsio:file",
		"fsio:metadata",
		"sebe:trigger",
		"fsio:device",
		"fsio:list",
		"fsio:collab",
		"fsio:collab.participant"
	};

	/**
	 * Non-null from scheduling until UebRequestTask runs, which clears it; scheduleRequest will
	 * not arm a second timer meanwhile.
	 */
	TimeoutTimer timer;
	/**
	 * Starts at 600 s. It grows by a third on each empty response, capped at 3600, and halves on
	 * timeouts and dropped connections, never going below 30.
	 */
	int keepAliveSeconds = 10 * 60;
	final LoginRequestManager connector;
	
	private final UebListener listener;
	private final Handler handler = new Handler();

	/**
	 * Maps "owner.contentType" to the last NotificationEntry seen for it; all values are sent with
	 * each request.
	 */
	final Map knownStates = new HashMap();
	NotificationCommand pendingRequest;
	/**
	 * Time in milliseconds after which start treats the outstanding request as stale; 0 once a
	 * response arrives.
	 */
	long expirationTime;

	private SessionState state = SessionState.NOT_STARTED;

	public UebSession(final LoginRequestManager connector, final UebListener listener) {
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		this.connector = connector;
		this.listener = listener;
		initStates();
	}
	
	/**
	 * Produces keys such as "me.fsio:file", each with an empty state id.
	 */
	private void initStates() {
		for(final String type : NOTIFICATION_TYPES) {
			// Initial states are all for "me"
			final NotificationEntry state = new NotificationEntry(type, "", "me");

			final String myOwnerName = "me";
			
			// Common interface for all notifications
			knownStates.put(myOwnerName + "." + type, state);
		}
	}

	/**
	 * NOT_STARTED schedules at once, and PAUSED does nothing. In STARTED it schedules only when
	 * neither a timer nor a request is outstanding, or when the outstanding one has passed
	 * expirationTime.
	 */
	public final void start() {
		Logger.logDebug(TAG,  "start, current state: " + state + " delay = " + 0);
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		switch( state ) {
			case NOT_STARTED:
				Logger.logDebug(TAG,  "start called");
				state = SessionState.STARTED;
				scheduleRequest(0);
				break;
			case STARTED:
				Logger.logDebug(TAG,  "start called when already started");
				if( timer == null &&  pendingRequest == null )
				{
					Logger.logDebug(TAG,  "No pending request.");
					scheduleRequest(0);
				}
				else
				{
					/* If request is too old, try again later! */
					final long currentTime = System.currentTimeMillis();
					// Milliseconds left before expiry. For example, expirationTime 1000 ms in the
					// past gives -1000 and counts as stale.
					final long expired = expirationTime - currentTime;

					if( expired < 0 )
					{
						Logger.logWarn(TAG,  "currentTime: " + currentTime + " is after expiration time (" + expirationTime + ") by: " + expired);
						if( timer != null )
						{
							timer.cancel();
							timer = null;
						}

						// The state falls back to NOT_STARTED only if the connector has no request
						// in flight. If one is still in flight, the scheduleRequest call below
						// logs and does nothing.
						if( !connector.isUebRequestPending() ) {
							state = SessionState.NOT_STARTED;
							if( pendingRequest != null )
							{
								Logger.logError(TAG, "start, req not pending, but one found");
							}
						}

						scheduleRequest(0);
					}
					else
					{
						Logger.logDebug(TAG,  "Pending request, not expired yet.");
					}
				}
				break;
			case PAUSED:
				Logger.logDebug(TAG,  "not starting as currently is paused");
				break;
			default:
				Assert.fail("Invalid state for ueb session: " + state);
				break;
		}
	}

	/**
	 * Cancels only the timer. A request already in flight keeps the state unchanged, and its
	 * response still reaches onRequestDone.
	 */
	public final void stop() {
		Logger.logDebug(TAG,  "stop, current state: " + state);
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		if( timer != null )
		{
			Logger.logDebug(TAG,  "stop, canceling pending timer");
			timer.cancel();
			timer = null;
		}
		if( !connector.isUebRequestPending() )
		{
			state = SessionState.NOT_STARTED;
			if( pendingRequest != null )
			{
				Logger.logError(TAG, "stop, req not pending, but one found");
			}
		}
	}
	
	/**
	 * A timer already armed is not cancelled; pausing only makes scheduleRequest refuse new
	 * requests.
	 */
	public final void pause() {
		Logger.logDebug(TAG,  "pause, current state: " + state);
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		
		/* Only if started then pause */
		if( state.equals(SessionState.STARTED) )
		{
			state = SessionState.PAUSED;
		}
	}

	/**
	 * Sets STARTED before calling start, so start takes its STARTED path and schedules immediately
	 * when nothing is outstanding.
	 */
	public final void resume() {
		Logger.logDebug(TAG,  "resume, current state: " + state);
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		
		/* Only if paused than resume, else no op */
		if( state.equals(SessionState.PAUSED) )
		{
			state = SessionState.STARTED;
			
			if( timer == null && pendingRequest == null )
			{
				start();
			}
			else
			{
				Logger.logDebug(TAG, "Not starting a new UEB request at resume, already one pending.");
			}
		}
		else
		{
			Logger.logDebug(TAG, "Not starting a new UEB request at resume.");
		}
	}

	/**
	 * delay is in seconds. Checks run in order: connector pending, timer armed, paused, app not in
	 * foreground, not fully writable. Only when all pass is a timer created; the foreground and
	 * writability failures also call stop.
	 */
	private void scheduleRequest(final int delay) {
		Logger.logCaller(TAG);
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		if (connector.isUebRequestPending()) {
			Logger.logError(TAG, "Not sending UEB request as previous one is still pending.");
		}
		else if (timer != null) {
			Logger.logError(TAG, "Not sending UEB request as one is already about to be run after timeout.");
		}
		else {
			Assert.assertNull(pendingRequest);
			if ( state.equals( SessionState.PAUSED ))	{
				Logger.logDebug(TAG, "Not sending new UEB request as feature is PAUSED.");
			}
		    else if ( !ForegroundChecker.isAppInForeground( SyncApplication.getAppContext()) ) {
				Logger.logDebug(TAG, "Application not on foreground. Stop requesting UEB.");
		    	stop();
		    }
		    else if ( !WriteAccessManager.isFullyWritable() ) {
		    	Logger.logDebug(TAG, "Read only mode. Stop requesting UEB.");
		    	stop();
		    }
			else {
				Assert.assertNull(pendingRequest);
				Assert.assertNull(timer);
				Logger.logDebug(TAG, "Sending request after " + delay + " seconds.");
				// Handler() was created on the main thread in the field initializer, so the task
				// is posted there.
				timer = new TimeoutTimer(handler, new UebRequestTask(this), true);
				timer.start( delay * 1000);
				Logger.logDebug(TAG, "Sending request done.");
			}
		}
	}

	/**
	 * Called when request ready or server responded with error
	 */
	@Override
	public final void onRequestDone(final BackendRequest req) {
		// Clearing first keeps the assertNull(pendingRequest) in scheduleRequest true for the next
		// round.
		pendingRequest = null;
		expirationTime = 0;
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		if (req.isSuccessful()) {
			final NotificationResult result = ((NotificationCommand)req).getResult();
			final ErrorInfo error = result.getError();
			if (error != null) {
				Logger.logWarn(TAG, "error received, code: " + error.getCode() + ", message: " + error.getMessage());
				final ErrorKind errorKind = ErrorKind.ERROR_MESSAGE_RECEIVED;
				handleError(errorKind);
			} else {
				final Collection entries = result.getEntries();
				final int len = entries.size();
				if (len == 0) {
					Logger.logDebug(TAG,  "handleEmptyNotification");
					// Integer growth by a third: 600 -> 800 -> 1066 -> ... -> 3366, then 4488 is
					// capped to 3600.
					keepAliveSeconds += keepAliveSeconds / 3;
					keepAliveSeconds = Math.min(keepAliveSeconds, 3600); //max at one hour
					Logger.logDebug(TAG,"Response received with no notifications. Increased connection keep " +
							"alive to "	+ keepAliveSeconds + " seconds.");
					scheduleRequest(0);
				} else {
					/* Tell listener about changed content types */
					final Set<JournalingContext> changedContentTypes = new HashSet<JournalingContext>();
					final Set<JournalingContext> metaChangedContentTypes = new HashSet<JournalingContext>();
					boolean docNoti = false;
					boolean accNoti = false;

					/* For each entry */
					for( final Object o : entries )
					{
						final NotificationEntry entry = (NotificationEntry) o;

						final String contentType = entry.getContentType();
						final String newStateId = entry.getStateId();
						final String oldOwnerName = entry.getOwnerName();

						/* Replace owner with collab id if it holds one. */
						final String ownerName = FileUtils.isCollabIdOnly(oldOwnerName)
								? FileUtils.getCollabId(oldOwnerName)
								: oldOwnerName;

						final String ownerCidKey = ownerName + "." + contentType;

						/* If no journaling context found for the owner then not supported */
						JournalingContext ctx = JournalingContext.findContextById(oldOwnerName);
						if (ctx != null) {

							/****************************************
							 * Update UEB state
							 ***************************************/

							/* Same state id as already known: notification lost. */
							if( knownStates.containsKey( ownerCidKey ) && ((NotificationEntry)knownStates.get(ownerCidKey)).getStateId().equals(newStateId) && !contentType.equals("fsio:account") )
							{
								Logger.logDebug(TAG, "Notification lost (same StateId).");
							}
							/* Request changes */
							else {
								/* Update new state */
								knownStates.put(oldOwnerName + "." + contentType, entry);
							}
						
							/****************************************
							 * Send UEB event to listeners
							 ***************************************/


							if (contentType.equals("fsio:file") ||
								contentType.equals("fsio:device") ||
								contentType.equals("fsio:list") ||
								contentType.equals("fsio:collab") ||
								contentType.equals("fsio:collab.participant")) {

								changedContentTypes.add(ctx);
							} else if( contentType.equals("fsio:metadata")) {
								 metaChangedContentTypes.add(ctx);
							} else if( contentType.equals("sebe:trigger")) {
								docNoti = true;
							} else if(contentType.equals("fsio:account")) {
								accNoti = true;
							}
						}
					}

					// Each listener method fires at most once per response, and only when its set
					// is non-empty.
					if( changedContentTypes.size() > 0 ) {
						listener.onChanged( new ArrayList(changedContentTypes) );
					}

					if( metaChangedContentTypes.size() > 0 ) {
						listener.onMetadataChanged( new ArrayList(metaChangedContentTypes) );
					}

					if( docNoti ) {
						// Doc trigger notifications are not forwarded to the listener
					}

					if( accNoti ) {
						listener.onAccountChanged();
					}

					// A non-empty batch schedules the next request immediately without changing
					// keep-alive.
					scheduleRequest(0);
				}
			}
		} else {
			// Any failure not matched below, including a null failure, stays
			// ERROR_CONNECTION_TERMINATED. The specific IOException subclasses are tested before
			// IOException, which would otherwise match them.
			ErrorKind errorKind = ErrorKind.NONE;
			int httpCode = req.getStatusCode();
			Exception failure = req.getFailure();
			Logger.logWarn(TAG,  "HTTP Response code:  " + httpCode + ", request failed");
			errorKind = ErrorKind.ERROR_CONNECTION_TERMINATED;
			if (failure instanceof ClientProtocolException) {
				errorKind = ErrorKind.ERROR_CANNOT_CONNECT;
			} else if (failure instanceof NoHttpResponseException) {
				errorKind = ErrorKind.ERROR_CANNOT_CONNECT;
				Logger.logDebug(TAG,  "No http response");
			} else if (failure instanceof ConnectTimeoutException) {
				errorKind = ErrorKind.ERROR_CANNOT_CONNECT;
				Logger.logDebug(TAG, "Connecting timed out");
			} else if (failure instanceof SocketTimeoutException) {
			    // The exception thrown if the read time-out expires before the operation can be completed.
				errorKind = ErrorKind.ERROR_TIME_TO_LIVE_EXCEEDED;
			} else if(failure instanceof IOException) {
				// An IOException with status 500 retries within 10 s; other I/O failures wait up
				// to 4 minutes.
				errorKind = httpCode == 500 ? ErrorKind.ERROR_INTERNAL_SERVER_ERROR : ErrorKind.ERROR_CANNOT_CONNECT;
				Logger.logDebug(TAG,  "Request failed: " + failure.getMessage());
			} else if (failure instanceof IllegalStateException) {
				errorKind = ErrorKind.ERROR_CANNOT_CONNECT;
				Logger.logDebug(TAG,  "Invalid scheme: " + failure.getMessage());
			}
			handleError(errorKind);
		}
	}

	/**
	 * Delays in whole seconds from truncated Math.random(): cannot-connect 0 to 239, server error
	 * 0 to 9, dropped connection 0 to 119, error message a fixed 10. A time-to-live timeout
	 * retries at once after halving keep-alive.
	 */
	private void handleError(ErrorKind errorKind) {
		switch (errorKind) {
			case ERROR_TIME_TO_LIVE_EXCEEDED:
				// Example: 600 becomes 300; 50 halves to 25 and is raised to 30.
				keepAliveSeconds = Math.max(keepAliveSeconds / 2, 30); // at least 30 seconds
				Logger.logDebug(TAG,  "No reponse within time to live. Decreased keep alive to " + keepAliveSeconds + " seconds");
				scheduleRequest(0);
				break;
			case ERROR_CANNOT_CONNECT:
				Logger.logDebug(TAG,  "handleUnableToConnectError");
				scheduleRequest((int) (Math.random() * 240.0));
				break;
			case ERROR_INTERNAL_SERVER_ERROR:
				Logger.logDebug(TAG,  "handleInternalServerError");
				scheduleRequest((int) (Math.random() * 10.0));
				break;
			case ERROR_CONNECTION_TERMINATED:
				keepAliveSeconds = Math.max(keepAliveSeconds / 2, 30); // at least 30 seconds
				Logger.logDebug(TAG,  "Connection was abruptly closed. Decreased connection keep alive " +
						"to " + keepAliveSeconds + " seconds.");
				scheduleRequest((int) (Math.random() * 120.0));
				break;
			case ERROR_MESSAGE_RECEIVED:
				Logger.logWarn(TAG,  "handleMessageError");
				scheduleRequest(10);
				break;
		}
	}
	
	/* Removes the known notification states of the given media owners. */
	public final void removeStates(List user) {
		Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		List<String> keysToRemove = new ArrayList<String>();
		for (String uebKey : (Set<String>)knownStates.keySet()) {
			for (final Iterator iUser = user.iterator(); iUser.hasNext(); ) {
				ContentMedia item = (ContentMedia) iUser.next();
				String stateKey = item.owner + ".";
				if (uebKey.startsWith(stateKey)) {
					keysToRemove.add(uebKey);
				}
			}
		}
		for (Iterator iKeys = keysToRemove.iterator(); iKeys.hasNext(); ) {
			knownStates.remove(iKeys.next());
		}
	}

}
