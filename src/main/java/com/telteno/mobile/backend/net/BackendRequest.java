package com.telteno.mobile.backend.net;

import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import junit.framework.Assert;

/**
 * 
 * Base class for all HTTP download requests. Handles communication with server
 * and reporting back to caller. Also provides observable state.
 * 
 */
public abstract class BackendRequest implements RequestCallback2 {

	/**
	 * This is shared across all requests, so IDs are unique for the process lifetime and start at
	 * 1.
	 */
	private static AtomicInteger nextId = new AtomicInteger(0);

	private HttpURLConnection connection;
	protected IOException failure;
	private RequestCallback callback;
	/**
	 * -1 until a response arrives; consumeRetry treats values <= 0 as "no HTTP status".
	 */
	private int statusCode = -1;
	private final int requestId;
	/**
	 * A request starts with 3 retries. The counter is not restored by reset(), so retries
	 * accumulate across re-sends of the same request.
	 */
	protected int retriesLeft = 3;
	protected volatile RequestState state;
	private final boolean synchronous;

	public BackendRequest() {
		this(true);
	}

	public BackendRequest(boolean aSynchronous) {
		synchronous = aSynchronous;
		state = RequestState.NOT_STARTED;
		requestId = nextId.incrementAndGet();
	}

	/**
	 * Indicates whether this request succeeded - status code 200 or 204; all
	 * other results are considered failure. Must be invoked after callback
	 * has been done (see {@link RequestCallback}).
	 * 
	 * 
	 * @return    true if status code equals 200 or 204; otherwise false
	 */
	public final boolean isSuccessful() {
		// A cancelled request reports false rather than asserting; any state other than COMPLETED
		// or CANCELLED is a caller error.
		boolean succeeded = false;

		if (state == RequestState.COMPLETED) {
			succeeded = (failure == null);
		} else if (state != RequestState.CANCELLED) {
			Assert.fail();
		}

		return succeeded;
	}

	/**
	 * Indicates whether this request completed with a failure - HTTP, parse
	 * or other. Must be invoked after callback has been done (see
	 * {@link RequestCallback}).
	 * 
	 * @return    true if request failed; false if request succeeded (returned
	 *            either 200 or 204)
	 */
	public final boolean hasFailure() {
		Assert.assertSame(RequestState.COMPLETED, state);
		return failure != null;
	}

	/**
	 * Returns the failure.
	 */
	public final IOException getFailure() {
		Assert.assertTrue("Request didn't fail", hasFailure());
		return failure;
	}

	/**
	 * Returns the HTTP status code. Must be invoked after callback has been
	 * done (see {@link RequestCallback}).
	 */
	public final int getStatusCode() {
		Assert.assertSame(RequestState.COMPLETED, state);
		return statusCode;
	}

	public final int getRequestId() {
		return requestId;
	}

	/**
	 * Resets this request before sending.
	 */
	public final void reset() {
		// retriesLeft is left unchanged on purpose so that repeated retries run down the counter.
		state =  RequestState.NOT_STARTED;
		failure = null;
		statusCode = -1;
		connection = null;
	}

	/**
	 * Called to pretend that this request failed - not executed at all.
	 * Same as a failure due to no network connectivity.
	 */
	public final void failOnNetwork() {
		Logger.logInfo("BackendRequest", "request completed due to network failure set: " + requestId);
		// No callback is invoked; the caller must read the result itself.
		state =  RequestState.COMPLETED;
		failure = new IOException("network failure flag set");
	}

	/**
	 * Executes this request by opening up a HTTP/S connection to backend. Called
	 * by the BackendSession only.
	 *
	 * Executes by enqueing a request for async execution at the background.
	 */
	final void execute(
			Credentials aCredentials,
			HttpContext aContext,
			RequestCallback aCallback) {
		Assert.assertNotNull(aCredentials);
		Assert.assertNotNull(aContext);
		Assert.assertNotNull(aCallback);
		// A request can only be executed again after reset().
		Assert.assertSame("Request already started", RequestState.NOT_STARTED, state);

		try {
			// The connection is created before the state becomes ONGOING, so a failure while
			// opening leaves the request NOT_STARTED.
			connection = openConnection2(aCredentials);

			if (Logger.isLoggingEnabled()) {
				Logger.logDebug("BackendRequest", "Calling execute for request #: " + requestId);
			}

			// The callback and the state must be set before handing off to the context, because
			// the response callbacks may arrive on another thread and assert ONGOING.
			callback = aCallback;
			state =  RequestState.ONGOING;

			aContext.execute(connection,
					this,
					requestId,
					getResponseStream(),
					getRequestBody(),
					getTimeoutMs(),
					getProgressListener());

		} catch (Exception e) {

			// Any failure to open or enqueue is treated as a programming error, not reported
			// through the callback.
			Logger.logError("BackendRequest", "execute: " + e);
			Assert.fail();
		}
	}

	/**
	 * Cancels this request by closing its connection to server.
	 */
	final void cancel(HttpContext aContext) {
		Logger.logDebug("BackendRequest", "Cancel called,  current state: " + state.toString());
		if (Logger.isLoggingEnabled() ) {
			if (connection == null) {
				Logger.logWarn("BackendRequest", "Request to be cancelled is null.");
			}
			else {
				Logger.logDebug("BackendRequest", "Calling cancel for request #: " + requestId);
			}
		}

		Assert.assertNotNull(aContext);

		// Cancel is passed on even when connection is null, for example when execute never ran.
		aContext.cancelRequest(connection, requestId);

		// After this, onRequestDone is not delivered, and ResponseReaderTask skips its result.
		state = RequestState.CANCELLED;
		// do not wait for the response, consider cancelled
		// RequestCallback.onRequestDone() won't get called
		// for this request

		onCancelled();
	}

	protected void onCancelled() {
	}

	/**
	 * Signals that this request has been done (either succeeded or failed)
	 * and invokes callback to which this request was given to be notified
	 * about this.
	 *
	 * @param aConnection the HTTP connection
	 */
	protected final void onRequestDone(HttpURLConnection aConnection) {
		if (Logger.isLoggingEnabled() ) {
			String requestStr = "";
			if (connection == null) {
				requestStr = "null ";
			}
			Logger.logInfo("BackendRequest", "request completed #: " + requestStr + requestId);
		}

		// For asynchronous requests with a body aConnection is null here, because the reader task passes null.
		onResponseParsed(aConnection);

		callback.onRequestDone(this);
	}

	/**
	 * Called immediately after response from the server has been parsed but
	 * before progressing further to {@link RequestCallback#onRequestDone}. Subclasses
	 * may override to perform some actions before notifying consumer of the response.
	 * Default implementation does nothing.
	 *
	 * @param aConnection the established connection to the server
	 */
	protected void onResponseParsed(HttpURLConnection aConnection) {
	}

	/**
	 * Parses contents of response from server and stores the extracted
	 * information in this command.
	 *
	 * @param aConnection HTTP connection to the server
	 */
	protected abstract void parseResponse(HttpURLConnection aConnection)
                                          throws IOException;

	/**
	 * Subclasses may override this method to provide possibly custom
	 * timeout in milliseconds after which connection will be closed
	 * due to lack of response from server. Default implementation
	 * returns 120 second timeout.
	 *
	 * @return  number of milliseconds before establishing connection to
	 *          server or receiving response is abandoned
	 */
	public int getTimeoutMs() {
		return 120 * 1000;
	}

	/**
	 * Returns the stream into which the response is to be placed.
	 *
	 * @return  stream to which the response is to be placed or null if the
	 *          response is not to be put into a stream
	 */
	protected abstract InputStream getResponseStream();

	/**
	 * Returns the stream to which the request contents are written.
	 *
	 * @return output stream to which the request contents are written or
	 *         null if this request is not to send any content
	 */
	protected abstract OutputStream getRequestBody();

	/**
	 * Requests may override this to listen on upload progress.
	 *
	 * @return  mechanism for listening on upload progress. Default
	 *          implementation returns null.
	 */
	protected ProgressListener getProgressListener() {
		// subclasses may override
		return null;
	}

	/**
	 * Subclass of this may override if the request must never be sent twice.
	 *
	 * @return true if failed/timed out requests may be retried, otherwise false
	 */
	protected boolean allowsRetry() {
		// subclasses can override
		return true;
	}

	@Override
	public final void onResponse(
					HttpURLConnection aConnection, 
					int aStatusCode, 
					String aErrorMsg) {

		Assert.assertSame(RequestState.ONGOING, state);
		// The state becomes COMPLETED before parsing, so a request is already "completed" while an
		// asynchronous parse is still running.
		state = RequestState.COMPLETED;

		try {

			statusCode = aStatusCode;

			// Only 200 and 204 count as success; 204 has no body, so parsing is skipped.
			if (statusCode == 200 || statusCode == 204) {
				if (statusCode != 204) {
					if (synchronous == true) {
						parseResponse(aConnection);
					}
					else {
						// In asynchronous mode, completion is signalled later by
						// ResponseReaderTask, not here.
						new ResponseReaderTask(this).execute(new HttpURLConnection[] { aConnection });
					}
				}
				if (synchronous == true || statusCode == 204) {
					onRequestDone(aConnection);
				}
			} else {
				// Any other status becomes an IOException carrying the server's message;
				// statusCode is kept for consumeRetry.
				throw new IOException(aErrorMsg);
			}
		} catch (IOException e) {

			// Try to parse the response for getting rid of the socket
			// connection to the request error response.

			try {
				// Reading the error body lets the connection close normally; a failure while doing
				// so is ignored in favour of the original error.
				onErrorResponse(aConnection);
			} catch (IOException e1) {
				Logger.logVerbose("BackendRequest", "httpRequestDone, IOException, could not parse failed response");
			}

			fail(e);
		}
	}

	/**
	 * Subclasses may override if they want to get some specific handling for
	 * parsing response from server in the case of a failed request. This is
	 * useful in case the client wants to get the error details - also
	 * temporary - from the server. This way the socket from the server's
	 * point of view will be closed using normal mechanisms.
	 * Notice that the parsing of this response can also throw an
	 * IOException, which is ignored.
	 *
	 * @param aConnection the established connection to the server
	 */
	protected void onErrorResponse(HttpURLConnection aConnection) throws IOException
	{
	}

	@Override
	public final void onFailure(IOException aException) {

		Assert.assertSame(RequestState.ONGOING, state);
		Assert.assertNotNull(aException);
		state = RequestState.COMPLETED;

		fail(aException);
	}

	/**
	 * Called in case a retry might be done, i.e. the execute is run again.
	 *
	 * @return total number of retries still possible; each time the counter
	 *         is decremented. 0 means no further retries possible.
	 */
	protected int consumeRetry() {

		// The && binds tighter than ||: a retryable network exception with no HTTP status, or any
		// failure with status 503, allows a retry.
		int retries = 0;

		// check whether the error is one of the possible errors which might
		// be retried.

		if ((failure instanceof SocketTimeoutException
			   || failure instanceof SSLPeerUnverifiedException
			   || failure instanceof SSLException
			   || failure instanceof UnknownHostException
			   )
			 && 
			   statusCode <= 0 ||
			   statusCode == 503 // service temporarily unavailable
		) {
			Logger.logDebug("BackendRequest", "retry is possible, reason: " + failure + ", status: " + statusCode);
			retries = retriesLeft;
			// The value returned is the count before the decrement, so with 3 left the results are
			// 3, 2, 1 and then 0.
			retriesLeft--;
		}
		else {
			Logger.logDebug("BackendRequest", "retry is not possible, reason: " + failure + ", status: " + statusCode);
			// A non-retryable failure removes all further retries for this request.
			retriesLeft = 0;
			retries = retriesLeft;
		}

		return retries;
	}

	public final boolean isCancelled() {
		return state == RequestState.CANCELLED;
	}

	void fail(IOException aError) {
		Logger.logInfo("BackendRequest", "failure: " + aError);
		failure = aError;
		// Failures always go through onRequestDone with a null connection.
		onRequestDone((HttpURLConnection) null);
	}

	/**
	 * Must open a new connection to the server. Note that the URL must in
	 * most cases <b>not</b> be opened at this point, or the request will
	 * end up executing synchronously due to the way the system URL connections
	 * work.
	 *
	 * @param credentials the credentials used for the request
	 * @return the new, not yet connected connection
	 */
	protected abstract HttpURLConnection openConnection2(Credentials credentials);

}
