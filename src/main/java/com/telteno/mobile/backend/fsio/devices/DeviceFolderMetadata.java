/*
 * Builds the device metadata JSON once in the constructor, adding only the arguments that are
 * non-null, so a caller can send a partial update. toJson returns that same object instance each
 * time.
 */
package com.telteno.mobile.backend.fsio.devices;

import com.telteno.mobile.sync.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceFolderMetadata {
	
	private final JSONObject metadata;
	
	public DeviceFolderMetadata(DevicePlatform platform, DeviceCategory category, String model,
			String applicationVersion, String lastSyncMessages, String lastSyncContacts ) {
		
		metadata = new JSONObject();
		try {
			if (platform != null) {
				metadata.put("platform", platform);
			}
			if (category != null) {
				metadata.put("category", category);
			}
			if (model != null) {
				metadata.put("model", model);
			}
			if (lastSyncMessages != null) {
				metadata.put("last_sync_messages", lastSyncMessages);
			}
			if (lastSyncContacts != null) {
				metadata.put("last_sync_contacts", lastSyncContacts);
			}
			if (applicationVersion != null) {
				metadata.put("application_version", applicationVersion);
			}
			
		} catch (JSONException ex) {
			Logger.logError("DeviceFolderMetadata", "couldn't create metadata");
		}
	}
	
	public final JSONObject toJson() {
		return metadata;
	}
}
