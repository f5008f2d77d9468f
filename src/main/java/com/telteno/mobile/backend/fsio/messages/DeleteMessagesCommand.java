/*
 * Sends one DELETE to "me/messages" whose query names a device, asks for soft deletion and selects
 * any visibility. parseResponse is empty, so the reply is not read.
 */
package com.telteno.mobile.backend.fsio.messages;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class DeleteMessagesCommand extends FsioV2Request {

	private final String deviceId;

	public DeleteMessagesCommand(final String deviceId) {
		super(HttpMethod.DELETE, ServiceType.CONTENT, "content", "me",
				"messages");
		this.deviceId = deviceId;
	}

	@Override
	protected final List buildParams(final Credentials credentials) {
		// The three parameters are appended after whatever the base class's list already holds.
		final List params = super.buildParams(credentials);
		// The device id is passed exactly as it was given to the constructor.
		params.add(new BasicNameValuePair("device_id", this.deviceId));
		params.add(new BasicNameValuePair("soft_delete", "true"));
		params.add(new BasicNameValuePair("visibility", "any"));
		return params;
	}

	@Override
	public final void parseResponse(final HttpURLConnection connection) {
	}

}
