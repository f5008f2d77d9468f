/*
 * Registers a device folder with a POST to the content service's me/devices endpoint. The
 * constructor encodes the JSON body once (name, optional id, lowercase type, metadata, optional
 * data folder), and getRequestBody returns that same string on every send. The query asks for
 * directory creation and for only key and data_folder back, and the x-associate-token header
 * carries the reuseExisting flag. A successful reply becomes a DeviceRegistration, and
 * getRegistration returns null until then.
 */
package com.telteno.mobile.backend.fsio.devices;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDeviceCommand extends FsioV2Request {

	private static final String TAG = CreateDeviceCommand.class.getSimpleName();

	private final String         body;
	private final boolean        useAssociateToken;
	private DeviceRegistration   registration;

	public CreateDeviceCommand(String id, String name, FolderType type,
			String dataFolder, DeviceFolderMetadata metadata,
			boolean reuseExisting) {

		super(HttpMethod.POST, ServiceType.CONTENT, "content", "me", "devices");
		useAssociateToken = reuseExisting;

		JSONObject root = new JSONObject();
		JSONObject metadataJson = metadata.toJson();

		try {
			root.put("name", name);

			if (id != null) {
				root.put("id", id);
			}

			// A null type falls back to physical. Otherwise the constant's lowercase name is sent,
			// e.g. FolderType.sync is sent as "sync".
			if (type == null) {
				root.put("type", FolderType.physical.name().toLowerCase(Locale.US));
			} else {
				root.put("type", type.name().toLowerCase(Locale.US));
			}

			root.put("metadata", metadataJson);

			if (dataFolder != null && dataFolder.length() > 0) {
				root.put("data_folder", dataFolder);
			}

		} catch (JSONException ex) {
			// An encoding failure is only logged, so the body still holds whichever keys were put
			// before the failure.
			Logger.logError(CreateDeviceCommand.TAG, "encode failed: " + Logger.stackTraceOf(ex));
		}
		body = root.toString();
	}

	@Override
	protected final List buildParams(Credentials creds) {
		final List params = super.buildParams(creds);
		params.add(new BasicNameValuePair("create_dir", "True"));
		params.add(new BasicNameValuePair("fields", "key,data_folder"));
		return params;
	}

	@Override
	public final void setEncodingHeader(Credentials creds, HttpURLConnection conn) {
		super.setEncodingHeader(creds, conn);
		conn.setRequestProperty("x-associate-token", boolToString(useAssociateToken));
	}

	@Override
	protected final String getRequestBody(Credentials creds) {
		return body;
	}

	@Override
	protected final String getBaseUrl(Credentials creds) {
		// "v2" is appended directly to the credentials value, so that value must supply any
		// trailing slash; the rest follows as e.g. v2/content/me/devices.
		return creds.getParam(service.getCode())
		        + "v2" + '/' + component + '/' + path + '/'
		        + endpoint;
	}

	@Override
	protected final void parseSuccessBody(JSONObject jv) throws JSONException {
		registration = new DeviceRegistration(jv);
	}

	public final DeviceRegistration getRegistration() {
		return registration;
	}
}
