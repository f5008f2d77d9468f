/*
 * POSTs a body holding a key array and an index of 0 to a content path. The body is encoded once
 * in the constructor and returned by getRequestBody. getBaseUrl builds the URL from the
 * credentials' base parameter, and parseResponse leaves the reply unread.
 */
package com.telteno.mobile.backend.fsio.lists;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListKeysCommand extends FsioV2Request {
	
	private final String body;

	public ListKeysCommand(final String path,final List keys)
			throws JSONException {
		// The path is encoded with slashes kept and becomes the endpoint; the middle segment is
		// empty.
		super(HttpMethod.POST, ServiceType.CONTENT, "content", "", Uri.encode(path, "/"));

		final JSONObject json = new JSONObject();
		// The keys are placed in the array in the list's order.
		final JSONArray keylist = new JSONArray(keys);
		json.put("index", 0);
		json.put("keys", keylist);
		this.body = json.toString();
	}

	@Override
	protected final String getBaseUrl(final Credentials credentials) {
		// The base comes from the credentials parameter named by the service code, followed by
		// "v2/" and the component.
		String url = credentials.getParam(this.service.getCode()) + "v2/"
				+ this.component;
		// A separator is added only when the endpoint lacks one: "/me/lists" gives base +
		// "v2/content/me/lists", "me" gives base + "v2/content/me", and an empty endpoint gives
		// base + "v2/content/".
		if(!endpoint.startsWith("/")) {
			url = url + "/";
		}
		return (this.endpoint.equals("") ? url : url + this.endpoint);
	}
	@Override
	protected final String getRequestBody(final Credentials credentials) {
		return this.body;
		
	}

	/**
	 * The override is empty, so nothing is read from the connection.
	 */
	@Override
	public final void parseResponse(final HttpURLConnection connection) {
	}
	
}
