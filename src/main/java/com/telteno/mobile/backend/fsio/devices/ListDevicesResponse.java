/*
 * Parses a device list reply. count is required and total defaults to 0. Each entry of the
 * optional items array becomes a DeviceFolder through DeviceFolderJsonParser. With no items array,
 * getDevices returns null rather than an empty list.
 */
package com.telteno.mobile.backend.fsio.devices;

import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListDevicesResponse {
	
	private List devices;
	private int total;
	private int itemCount;
	
	public ListDevicesResponse(JSONObject root, int limit) throws JSONException {
		final int count = root.getInt("count");
		total = root.optInt("total");
		final JSONArray items = root.optJSONArray("items");
		if (items != null) {
			itemCount = items.length();
			try {
				devices = parseDevices(items, count);
				if (itemCount > limit) {
					Logger.logWarn("FsioListDevicesByIdResponse", "limit (" + limit
					        + ") on query exceeded: " + itemCount);
				}
			} catch (Exception ex) {
				Logger.logError("FsioListDevicesByIdResponse", "ERR: " + ex.getMessage());
				throw new JSONException(ex.getMessage());
			}
		}
	}

	public final List getDevices() {
		return devices;
	}
	
	public final int getTotal() {
		return total;
	}
	
	private static List parseDevices(JSONArray jv, int count) throws JSONException {
		// count only sizes the list; the loop runs over the array's actual length.
		final List devices = new ArrayList(count);
		int len = jv.length();
		for (int ii = 0; ii < len; ii++) {
			JSONObject item = jv.getJSONObject(ii);
			devices.add(DeviceFolderJsonParser.parseDeviceFolder(item));
		}
		return devices;
	}
}
