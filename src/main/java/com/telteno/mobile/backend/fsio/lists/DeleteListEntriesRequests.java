/*
 * Queues one DELETE batch operation for each ContentList given, addressed to "/v2/content"
 * followed by the list's encoded key. Each operation carries no body and is tagged with that key
 * as user data.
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

public class DeleteListEntriesRequests extends BatchQueue {
	private static final String TAG = DeleteListEntriesRequests.class
			.getSimpleName();

	public DeleteListEntriesRequests(final List lists) throws JSONException {
		super();
		final HashMap reqHeaders;
		// One header map is shared by every operation and declares a zero content length to match
		// the null body.
		reqHeaders = new HashMap();
		reqHeaders.put("content-length", Integer.toString(0));
		// Elements must be ContentList, or the cast throws ClassCastException; an empty list
		// leaves the queue empty.
		for (Object list:lists) {
			ContentList temp = (ContentList) list;
			try {
				// Uri.encode keeps "/" as given, so a key "/me/lists/a b" yields
				// "/v2/content/me/lists/a%20b".
				final String path = "/v2/content" + Uri.encode(temp.getKey(), "/");
				final BatchOperation op = new BatchOperation(null, reqHeaders, "DELETE", "delete list", path);
				op.setUserData(temp.getKey());
				this.pending.add(op);
			} catch (final JSONException e) {
				Logger.logError(TAG, "list encoding failed.");
				Assert.fail("list encoding failed.");
			}

		}

	}
}
