/*
 * Fetches one page of device folders with a GET on the content service's me/devices path, passing
 * limit and offset as query parameters. A successful reply becomes a ListDevicesResponse, which
 * also receives the limit so it can warn when more items arrive than were asked for. getResponse
 * returns null until a successful reply has been parsed.
 */
package com.telteno.mobile.backend.fsio.devices;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListDevicesCommand extends FsioV2Request {

	private final int                 offset;
	private final int                 limit;
	private ListDevicesResponse response;

	public ListDevicesCommand(int offset, int limit) {

		super(HttpMethod.GET, ServiceType.CONTENT, "content", "me",
		        "devices");
		this.offset = offset;
		this.limit = limit;
	}

	public final ListDevicesResponse getResponse() {
		return response;
	}

	@Override
	protected final List buildParams(Credentials creds) {

		final List params = super.buildParams(creds);
		params.add(new BasicNameValuePair("limit", Integer.toString(limit)));
		params.add(new BasicNameValuePair("offset", Integer.toString(offset)));
		return params;
	}

	@Override
	protected final void parseSuccessBody(JSONObject body) throws JSONException {

		response = new ListDevicesResponse(body, limit);
	}
}
