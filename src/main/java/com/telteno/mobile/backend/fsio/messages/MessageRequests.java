/*
 * Builds a batch queue of POST operations to "/v2/content/me/messages", one per SmsMessage, each
 * body from MessageJson.toJson plus an update_if_exists flag. The public constructor sets the flag
 * true and fills the queue. The protected one leaves it false and queues nothing, leaving the
 * filling to subclasses such as DeleteMessagesRequests.
 */
package com.telteno.mobile.backend.fsio.messages;

import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.backup.sms.SmsMessage;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequests extends BatchQueue {

	private final boolean updateIfExists;

	protected MessageRequests() {
		this.updateIfExists = false;
	}

	public MessageRequests(final List entries) throws JSONException {
		super();
		// The flag must be set before addRequests runs, since the loop reads it.
		this.updateIfExists = true;
		addRequests(entries);
	}
	
	protected void addRequests(final List entries)
			throws JSONException {
		for (final Object rawEntry : entries) {
			// Elements must be SmsMessage, or the cast throws ClassCastException.
			final SmsMessage entry = (SmsMessage)rawEntry;
			final JSONObject json = MessageJson.toJson(entry);
			json.put("update_if_exists", this.updateIfExists);
			final String body = json.toString();
			// A new map per operation, since each length differs; a body with one "é" counts two
			// bytes for that character.
			final HashMap reqHeaders = new HashMap();
			// The header holds the UTF-8 byte length of the body.
			reqHeaders.put("content-length", Integer.toString(body.getBytes(StandardCharsets.UTF_8).length));
			final BatchOperation op = new BatchOperation(body, reqHeaders,
					"POST", "sa", "/v2/content/me/messages");
			// The original SmsMessage is attached as user data.
			op.setUserData(entry);
			this.pending.add(op);
		}
	}
}
