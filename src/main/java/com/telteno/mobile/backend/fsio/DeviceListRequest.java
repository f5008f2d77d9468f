/*
 * Fetches one page of the device list from the content service's /me/files/devices, at most 50
 * entries starting at the given marker. On success it keeps the reported total and one name per
 * returned item.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceListRequest extends FsioCommand {
	private final int marker;
	/**
	 * Sent as the limit parameter.
	 */
	private final int pageSize = 50;
	
	// Result
	private int total;
	/**
	 * Stays null until a success body has been parsed.
	 */
	private List<String> devices;
	
	public DeviceListRequest(int marker) {
		super(HttpMethod.GET, ServiceType.CONTENT, "content", "/me/files/devices");
		this.marker = marker;
	}

	public final List<String> getDevices() {
		return devices;
	}
	
	public final int getTotal() {
		return total;
	}
	
	@Override
	protected final boolean acceptsGzip() {
		return true;
	}

	@Override
	protected final List<BasicNameValuePair> buildParams(Credentials credentials) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("limit", Integer.toString(pageSize)));
		params.add(new BasicNameValuePair("marker", Integer.toString(marker)));
		// Asks the server to return only the count, the total and each item's key.
		params.add(new BasicNameValuePair("fields", "Count,Total,Items.key"));
		
		return params;
	}

	@Override
	protected final void parseSuccessBody(JSONObject body)
			throws BackendException, JSONException {
		// The superclass parsing runs first, so if it throws, total and devices keep their old
		// values.
		super.parseSuccessBody(body);
		
		// optInt yields 0 when a field is missing.
		total = body.optInt("Total");
		// Count is used only as the initial capacity.
		devices = new ArrayList<String>(body.optInt("Count"));

		// With no Items array, devices ends up as an empty list.
		JSONArray items = body.optJSONArray("Items");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				// A non-object item or a missing Key throws JSONException partway through, which
				// leaves a partly filled list.
				JSONObject jsonObj = items.getJSONObject(i);
				devices.add(FileUtils.getFileName(jsonObj.getString("Key")));
			}
		}
	}

}
