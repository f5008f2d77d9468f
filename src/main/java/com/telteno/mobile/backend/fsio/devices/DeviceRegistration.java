/*
 * Holds the key and the optional data folder from a device creation reply. key is required, and a
 * missing data_folder leaves it null.
 */
package com.telteno.mobile.backend.fsio.devices;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceRegistration {

	private String key;
	private String dataFolder;

	public DeviceRegistration(JSONObject jv) throws JSONException {
		this.key = jv.getString("key");
		this.dataFolder = jv.optString("data_folder", null);
	}

	public final String getDataFolder() {
		return dataFolder;
	}
}
