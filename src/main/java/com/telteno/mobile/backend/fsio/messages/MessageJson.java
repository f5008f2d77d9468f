/*
 * Converts between SmsMessage and the server's message JSON. toJson nests a "message" object with
 * the text fields inside an envelope that holds the created date, store, device id and external
 * id. fromJson reads the same shape back, and returns null for any object_type other than
 * "message.text".
 */
package com.telteno.mobile.backend.fsio.messages;

import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.backend.net.StringUtil;
import com.telteno.mobile.sync.backup.sms.SmsFolder;
import com.telteno.mobile.sync.backup.sms.SmsMessage;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageJson {

	public static JSONObject toJson(SmsMessage entry) throws JSONException {
		final JSONObject json = new JSONObject();

		final JSONObject message = new JSONObject();
		// Field lengths go through StringUtil.truncate with limits of 8000 for content, 100 for
		// source and destination, and 2048 for folder.
		message.put("content", StringUtil.truncate(entry.getAddress(), 8000));
		String source = "";
		String destination = "";
		// INBOX messages are marked inbound and fill source; every other folder is outbound and
		// fills destination, while the unused one stays empty.
		if (entry.getFolder().equals(SmsFolder.INBOX)) {
			message.put("direction", "inbound");
			source = entry.getBody();

		} else {
			message.put("direction", "outbound");
			destination = entry.getBody();
		}
		message.put("source", StringUtil.truncate(source, 100));
		message.put("destination", StringUtil.truncate(destination, 100));
		message.put("folder", StringUtil.truncate(entry.getLabel(), 2048));
		// read_status is sent as false for every message.
		message.put("read_status", false);
		message.put("object_type", "message.text");

		json.put("client_created_date",
				DateUtils.formatMillis(entry.getTimestamp()));
		json.put("store", "device_local");
		json.put("device_id", entry.getRecipient());
		// The processed time is sent as a decimal string; fromJson reads it back with getLong,
		// which parses numeric strings.
		String ext_id = String.valueOf(entry.getProcessedTime());
		json.put("external_id", ext_id);
		json.put("message", message);
		return json;
	}

	public static SmsMessage fromJson(JSONObject json) throws JSONException {

		SmsMessage msg = null;

		// The created date and key are optional; a missing date becomes whatever
		// DateUtils.parseDateOrEpoch returns for it.
		final String createdDate = json.optString("client_created_date");
		// device_id, external_id, message and object_type are required, and getters throw
		// JSONException when any is absent.
		final String deviceId = json.getString("device_id");
		final long extId = json.getLong("external_id");
		final String key = json.optString("key");
		final String visibility = json.optString("visibility");

		final JSONObject message = json.getJSONObject("message");
		final String type = message.getString("object_type");

		if (type.equals("message.text")) {
			final String body = message.getString("content");
			final String direction = message.getString("direction");
			final String source = message.getString("source");
			final String destination = message.getString("destination");

			// inbound maps to INBOX and outbound to SENT; any other direction is logged and also
			// treated as SENT.
			SmsFolder folder = SmsFolder.INBOX;
			if (direction.equals("inbound")) {
				folder = SmsFolder.INBOX;
			} else if (direction.equals("outbound")) {
				folder = SmsFolder.SENT;
			} else {
				Logger.logError("SmsUtil", "unknown direction: " + direction);
				folder = SmsFolder.SENT;
			}
			// The phone number comes from source for INBOX and from destination otherwise,
			// mirroring toJson.
			String phoneNumber = null;
			if (folder == SmsFolder.INBOX) {
				phoneNumber = source;
			} else {
				phoneNumber = destination;
			}
			final Date createdDateInstance = DateUtils
					.parseDateOrEpoch(createdDate);
			msg = new SmsMessage(folder, phoneNumber, body,
					createdDateInstance.getTime());
			msg.setRecipient(deviceId);
			msg.setProcessedTime(extId);
			msg.setHashKey(key);
			// Flagged unless visibility is exactly "deleted", so a missing visibility gives a
			// flagged message.
			msg.setFlagged(!visibility.equals("deleted"));

		}

		// Stays null when object_type is not "message.text".
		return msg;
	}

}
