package com.telteno.mobile.sync;

import android.os.AsyncTask;

import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Asynchronous task to check if url connection is ok
 * 
 */
public final class ConnectionCheckTask extends AsyncTask<String, Void, Boolean> {
	final EulaActivity activity;

	/**
	 * Create a task for checking connection status
	 * 
	 * @param activity
	 *            Activity that executes the task
	 */
	public ConnectionCheckTask(final EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Boolean doInBackground(final String... urls) {
		return isConnectionOk(urls);
	}

	/**
	 * Checks if defined url can be loaded.
	 * 
	 * @param urls
	 *            urls to check; only the first one is used
	 * @return true, if url can be loaded.
	 */
	private static Boolean isConnectionOk(final String... urls) {
		Boolean ok = false;

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Only HTTP 200 counts as reachable; redirects and other codes return false.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ok = true;
			} else {
				Logger.logError("EulaActivity", "isConnectionOk: error response received: "
						+ conn.getResponseCode());
			}
		} catch (MalformedURLException exc1) {
			Logger.logError("EulaActivity", "isConnectionOk: exc1: " + exc1);
		} catch (IOException exc2) {
			Logger.logWarn("EulaActivity", "isConnectionOk: exc2: " + exc2);
		}

		return ok;
	}

}
