/*
 * Starts AsyncTask work through one call: from Honeycomb on it runs on the shared thread pool, and
 * on older releases it falls back to plain execute().
 */
package com.telteno.mobile.sync.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class CompatAsyncTask<P, G, R> extends AsyncTask<P, G, R> {
	@SuppressLint("NewApi")
	public final AsyncTask<P, G, R> executeCompat(final P... params) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    } else {
	        return execute(params);
	    }
	}
}
