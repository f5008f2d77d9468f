/*
 * Fetches one device folder with a GET on the content service's me/devices/<id> path and parses
 * the reply into a DeviceFolder, which getDevice returns. An error reply with code 115 is only
 * logged as a warning, leaving getDevice returning null. Other error codes go to the base error
 * handling.
 */
package com.telteno.mobile.backend.fsio.devices;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceByIdCommand extends FsioV2Request {

	private DeviceFolder device = null;

	public DeviceByIdCommand(String deviceId) {

		super(HttpMethod.GET, ServiceType.CONTENT, "content", "me", "devices/" + deviceId);
	}

	@Override
	protected final void parseSuccessBody(JSONObject jv) throws BackendException, JSONException {
		// The base parsing runs first. The device is assigned only when both it and the folder
		// parsing succeed, so any failure leaves the device null.
		super.parseSuccessBody(jv);

		DeviceFolder parsedDevice = DeviceFolderJsonParser.parseDeviceFolder(jv);
		device = parsedDevice;
	}

	@Override
	protected final void parseErrorBody(JSONObject jv) throws JSONException {

		final int code = jv.getInt("code");
		// 115: device does not exist on the backend
		if (code == 115) {
			Logger.logWarn("FsioDeviceByIdCommand", "error code: " + code + ", Request failed because device doesn't exist on backend");
		} else {
			super.parseErrorBody(jv);
		}
	}

	public final DeviceFolder getDevice() {
		return device;
	}
}
