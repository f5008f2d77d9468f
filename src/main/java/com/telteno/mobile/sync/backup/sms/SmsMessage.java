/*
 * Holds one SMS. Folder, body, address and timestamp are fixed at construction; recipient, hash
 * key, processed time, flag and label can change afterwards. equals decides when two messages
 * match, and computeHash gives the digest that SmsRestoreJournalTask compares with hashes of
 * messages already on the device.
 */
package com.telteno.mobile.sync.backup.sms;

import android.os.Build;
import android.provider.Telephony;

import com.telteno.mobile.backend.net.StringUtil;
import com.telteno.mobile.sync.util.FileHasher;

public final class SmsMessage {

	/** Inbox URI for fetching SMS messages from ContentProvider */
	public static String INBOX_URI;
	/** Outbox URI for fetching SMS messages from ContentProvider */
	public static String SENT_URI;
	static{
		// API level 19 and later use the Telephony provider constants; older releases use the
		// literal content URIs.
		if (Build.VERSION.SDK_INT >= 19) { //KitKat
			INBOX_URI = Telephony.Sms.Inbox.CONTENT_URI.toString();
			SENT_URI = Telephony.Sms.Sent.CONTENT_URI.toString();
		} else {
			INBOX_URI = "content://sms/inbox";
			SENT_URI = "content://sms/sent";
		}
	}

	private String recipient;

	private long processedTime;

	private final String body;
	private final String address;
	private final long timestamp;
	private final SmsFolder folder;

	private String hashKey;

	private boolean flagged;
	private String label;

	public SmsMessage(SmsFolder fold, String b, String addr, long ts) {
		super();
		folder = fold;
		// Null body or address becomes an empty string, so equals, hashCode and computeHash never
		// meet null there.
		body = b == null ? "" : b;
		address = addr == null ? "" : addr;
		timestamp = ts;
	}

	public final String getAddress() {
		return address;
	}

	public final String getBody() {
		return body;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final SmsFolder getFolder() {
		return folder;
	}

	public final void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public final String getRecipient() {
		return recipient;
	}

	public final boolean matchesRecipient(String recipientId) {
		return recipient.equals(recipientId);
	}

	public final long getProcessedTime() {
		return processedTime;
	}

	public final void setProcessedTime(long presenceTime) {
		this.processedTime = presenceTime;
	}

	public final String getHashKey() {
		return hashKey;
	}

	public final void setHashKey(String key) {
		this.hashKey = key;
	}

	/**
	 * True only for a non-null id that starts with the messages prefix.
	 */
	public static boolean isMessagesPath(String id) {
		return id != null && id.startsWith("/me/messages/");
	}

	public final void setFlagged(boolean b) {
		this.flagged = b;
	}

	public final String getLabel() {
		return label;
	}

	@Override
	public final boolean equals(Object obj) {
		final SmsMessage other = (SmsMessage) obj;
		// Bodies are compared after removing '-', '(' and ')'. For example, "call (555)-1234" and
		// "call 5551234" match when the timestamp, hash key, folder and address also match.
		return other.timestamp == timestamp
				&& StringUtil.equalStrings(hashKey, other.hashKey)
				&& other.folder.equals(folder)
				&& other.body.replaceAll("[-\\(\\)]", "").equals(body.replaceAll("[-\\(\\)]", ""))
				&& other.address.equals(address);
	}

	@Override
	public final int hashCode() {
		// Timestamp, folder and hash key do not enter the hash.
		return (body + address).hashCode();
	}

	public final String computeHash() {
		// The folder enters as its enum name and the three parts are joined without a separator,
		// so INBOX, "hi", "123" hashes "INBOXhi123". The timestamp is left out.
		return FileHasher.md5OfString(folder + body + address);
	}
}// end of SmsMessage
