/*
 * Maps one device JSON object onto a DeviceFolder. key, name, type, data_folder and metadata are
 * required, and a missing one throws JSONException. last_seen and every field inside files,
 * contacts, messages and metadata are optional, read with optString or optInt so absent values
 * become "" or 0. The files, contacts and messages blocks are only read when present.
 */
package com.telteno.mobile.backend.fsio.devices;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceFolderJsonParser {

	public static DeviceFolder parseDeviceFolder(JSONObject jv) throws JSONException {

		final String key        = jv.getString("key");
		final String name       = jv.getString("name");
		final String typeName   = jv.getString("type");
		final String dataFolder = jv.getString("data_folder");
		final String lastSeen   = jv.optString("last_seen");

		final DeviceFolder deviceFolder = new DeviceFolder(
				key, name, typeName, dataFolder, lastSeen);

		if (jv.has("files")) {
			JSONObject fv = jv.getJSONObject("files");
			deviceFolder.setFileVisibleCount(fv.optInt("visible_count"));
			deviceFolder.setFileUsage(fv.optInt("usage"));
			deviceFolder.setLastFileSync(fv.optString("last_sync"));
		}

		if (jv.has("contacts")) {
			JSONObject cv = jv.getJSONObject("contacts");
			deviceFolder.setContactVisibleCount(cv.optInt("visible_count"));
		}

		if (jv.has("messages")) {
			JSONObject mv = jv.getJSONObject("messages");
			deviceFolder.setMessageVisibleCount(mv.optInt("visible_count"));
		}

		JSONObject mdv = jv.getJSONObject("metadata");
		// category is kept as the raw string, while the platform setter also parses it into
		// DevicePlatform.
		deviceFolder.setCategory(mdv.optString("category"));
		deviceFolder.setPlatformName(mdv.optString("platform"));
		deviceFolder.setModel(mdv.optString("model"));
		deviceFolder.setApplicationVersion(mdv.optString("application_version"));

		// The sync times are set only when non-empty, so an absent value leaves the folder's field
		// null rather than "".
		final String lastSyncContacts = mdv.optString("last_sync_contacts");
		if (lastSyncContacts.length() > 0) {
			deviceFolder.setLastSyncContacts(lastSyncContacts);
		}
		final String lastSyncMessages = mdv.optString("last_sync_messages");
		if (lastSyncMessages.length() > 0) {
			deviceFolder.setLastSyncMessages(lastSyncMessages);
		}

		return deviceFolder;
	}
}
