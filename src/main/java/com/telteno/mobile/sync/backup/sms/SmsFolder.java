package com.telteno.mobile.sync.backup.sms;

/**
 * Enum to differentiate between inbound and outbound SMS messages.
 * 
 *
 */
public enum SmsFolder {
	INBOX, SENT;
}
