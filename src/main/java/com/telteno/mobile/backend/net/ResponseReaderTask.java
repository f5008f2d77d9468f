/*
 * Parses the response of an asynchronous request outside the callback path. doInBackground runs
 * parseResponse and returns the IOException, or null on success. onPostExecute then turns that
 * result into onRequestDone or fail.
 */
package com.telteno.mobile.backend.net;

import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

import junit.framework.Assert;

/**
 * Internal class: concurrent reading response for asynchronous requests.
 */
final class ResponseReaderTask extends CompatAsyncTask {
	private final BackendRequest request;

	@Override
	protected final Object doInBackground(Object[] aArgs) {
		return readResponse((HttpURLConnection[])aArgs);
	}

	@Override
	protected final void onPostExecute(Object aResult) {

		IOException e = (IOException) aResult;

		// A request cancelled during parsing gets no completion, which matches the RequestCallback
		// contract.
		if (request.isCancelled()) {
			Logger.logVerbose("BackendRequest", "onPostExecute, request already cancelled");
		} else {
			if (null == e) {
				// The connection is passed as null because the response has already been parsed
				// here.
				request.onRequestDone((HttpURLConnection) null);
			} else {
				request.fail(e);
			}
		}
	}

	public ResponseReaderTask(BackendRequest aRequest) {
		request = aRequest;
	}

	private IOException readResponse(HttpURLConnection... aConnection) {

		HttpURLConnection connection = aConnection[0];

		Assert.assertNotNull(connection);

		IOException result = null;
		try {
			request.parseResponse(connection);
		} catch (IOException ioe) {
			result = ioe;
		}

		return result;
	}
}
