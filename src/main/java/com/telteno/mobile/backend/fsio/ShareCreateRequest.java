/*
 * Creates a share on the content service by POSTing {"files": [paths], "name": shareName}. On
 * success it reads the "key" field and strips its "/shares/" prefix to produce shareKey.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.mobile.sync.util.Logger;

public class ShareCreateRequest extends FsioV2Request {
	private static final String TAG = ShareCreateRequest.class.getSimpleName();
	
	private final String body;
	private String shareKey = null;
	
	/**
	 * Always null.
	 */
	private final String emptyKey = null;

    private final String shareName;
	
	public ShareCreateRequest(List<String> paths, String shareName) {
		super(HttpMethod.POST, ServiceType.CONTENT, "content", "", "shares");
        this.shareName = shareName;
		// Built once here, so every send posts the same body.
		JSONArray payload = new JSONArray(paths);

        // Build the JSON object
        Map<String,Object> map = new HashMap<String, Object>();

        map.put("files", payload);
        map.put("name", shareName);

		body = new JSONObject(map).toString();
	}
	
	@Override
	protected final String getRequestBody(Credentials credentials) {
		return body;
	}

	public final String getEmptyKey() {
		return emptyKey;
	}

	public final String getShareKey() {
		return shareKey;
	}
	
	@Override
	protected final void parseSuccessBody(JSONObject json) throws JSONException {
		// A missing "key" throws JSONException, and shareKey stays null.
		String key = json.getString("key");
		
		// The whole key must be "/shares/" followed by a lowercase hex UUID. A mismatch only logs
		// a warning, and the key is still used below.
		if (!key.matches("\\/shares\\/[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")) {
			Logger.logWarn(TAG, "Illegal share key");
		}
		
		// Removes every "/shares/" occurrence, so "/shares/0123abcd-…" becomes the bare UUID.
		shareKey = key.replaceAll("\\/shares\\/", "");
	}

	
}
