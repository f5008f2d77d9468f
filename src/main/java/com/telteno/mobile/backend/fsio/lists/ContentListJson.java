/*
 * Turns one list object from a server JSON reply into a ContentList. "key" is required, and
 * getString throws JSONException without it, while a missing "name" or "server_created_date" falls
 * back to optString's default and DateUtils.parseDateOrEpoch.
 */
package com.telteno.mobile.backend.fsio.lists;

import com.telteno.mobile.backend.fsio.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContentListJson {

	public static ContentList parseList(final JSONObject object)
	                                                               throws JSONException {
		final String key = object.getString("key");
		final String name = object.optString("name");
		final Date createdDate =
            DateUtils.parseDateOrEpoch(object.optString("server_created_date"));
		return new ContentList(key, name, createdDate);
	}
}
