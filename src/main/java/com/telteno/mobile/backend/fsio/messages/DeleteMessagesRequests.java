/*
 * Builds a batch queue of DELETE operations, one per SmsMessage, each addressed by the message's
 * hash key under "/v2/content" with a soft_delete query parameter. It calls the protected
 * MessageRequests constructor, which queues nothing, and then fills the queue through its own
 * addRequests.
 */
package com.telteno.mobile.backend.fsio.messages;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.sync.backup.sms.SmsMessage;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class DeleteMessagesRequests extends MessageRequests {

	/**
	 * Fixed at true, so every URL carries soft_delete as boolToString(true).
	 */
	private final boolean softDelete = true;

	public DeleteMessagesRequests(final List messages) {
		super();
		addRequests(messages);
	}

	@Override
	protected final void addRequests(final List messages) {
		// One header map with zero content length is shared by every operation, since none has a
		// body.
		final HashMap reqHeaders = new HashMap();
		reqHeaders.put("content-length", Integer.toString(0));

		// One parameter list is built once and reused for every URL.
		final List params = new ArrayList(1);
		params.add(new BasicNameValuePair("soft_delete", FsioCommand
				.boolToString(this.softDelete)));

		for (final Object message : messages) {
			try {
				final SmsMessage sms = (SmsMessage)message;
				final String path = sms.getHashKey();
				// Each hash key must pass SmsMessage.isMessagesPath; a failing key throws an
				// assertion error and stops the constructor part-way through the list.
				Assert.assertTrue(SmsMessage.isMessagesPath(path));
				// buildQueryUrl joins the encoded path, whose slashes are kept, with the
				// soft_delete parameter.
				final String url = buildQueryUrl("/v2/content"
						+ Uri.encode(path, "/"), params);
				final BatchOperation op = new BatchOperation(null, reqHeaders,
						"DELETE", "ds", url);
				// The original SmsMessage is attached as user data.
				op.setUserData(sms);
				this.pending.add(op);
			} catch (final JSONException e) {
				Logger.logError("FsioAddMessageBatchCommand",
						"SMS encoding failed.");
				Assert.fail("SMS encoding failed.");
			}

		}

	}
}
