/*
 * Deletes a path on the content service with a DELETE request that always asks for a soft,
 * recursive delete. The response body is ignored.
 */
package com.telteno.mobile.backend.fsio;

import android.net.Uri;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class DeleteRequest extends FsioV2Request {
	
	private final boolean softDelete;
	
	public DeleteRequest(String path) {
		// The first character is dropped and the rest is percent-encoded with '/' kept, so "/a
		// b/c" becomes "a%20b/c". An empty path throws here.
		super(HttpMethod.DELETE, ServiceType.CONTENT, "content", "", "" + Uri.encode(path.substring(1), "/"));
		softDelete = true; // soft delete enabled for all deletions
	}

	@Override
	protected final List<BasicNameValuePair> buildParams(Credentials credentials) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// softDelete is always true, so this parameter is sent on every request.
		params.add(new BasicNameValuePair("soft_delete", boolToString(softDelete)));
		params.add(new BasicNameValuePair("recursive", "true"));
		return params;
	}

	// Nothing to parse
	@Override
	public final void parseResponse(HttpURLConnection conn) {};
}
