/*
 * Wraps the ContentList parsed from a create-list reply; parsing happens in the constructor, so a
 * reply without "key" throws JSONException there.
 */
package com.telteno.mobile.backend.fsio.lists;

import org.json.JSONException;
import org.json.JSONObject;

public final class ListResult {
	private final ContentList entry;

	public ListResult(final JSONObject response) throws JSONException {
		this.entry = ContentListJson.parseList(response);
	}

	public final ContentList getEntry() {
		return this.entry;
	}
}
