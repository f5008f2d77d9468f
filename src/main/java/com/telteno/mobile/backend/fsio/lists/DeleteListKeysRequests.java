/*
 * Queues one DELETE batch operation for each key string given, addressed to "/v2/content" followed
 * by the encoded key. Each operation has no body and no description, and carries its key as user
 * data.
 */
package com.telteno.mobile.backend.fsio.lists;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;

public class DeleteListKeysRequests extends BatchQueue {
	private static final String TAG = DeleteListKeysRequests.class
			.getSimpleName();

	public DeleteListKeysRequests(final List keys) throws JSONException {
		super();
		final HashMap reqHeaders;
		reqHeaders = new HashMap();
		// Shared by all operations; the zero length matches the null body.
		reqHeaders.put("content-length", Integer.toString(0));
		for (Object key:keys) {
			// Elements must be String, or the cast throws ClassCastException.
			String temp = (String) key;
			try {
				// Slashes survive encoding, so "/me/lists/x y" becomes
				// "/v2/content/me/lists/x%20y".
				final String path = "/v2/content" + Uri.encode(temp, "/");
				final BatchOperation op = new BatchOperation(null, reqHeaders, "DELETE", null, path);
				op.setUserData(temp);
				this.pending.add(op);
			} catch (final JSONException e) {
				Logger.logError(TAG, "list encoding failed.");
				Assert.fail("list encoding failed.");
			}

		}

	}
}
