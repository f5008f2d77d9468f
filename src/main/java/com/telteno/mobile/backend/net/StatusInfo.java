package com.telteno.mobile.backend.net;

/**
 * 
 * Class common to many server responses, includes status code and message.
 * 
 */
public class StatusInfo {

	/**
	 * The status is the value the server reported, and message may be null.
	 */
	protected final int status;
	protected final String message;

	protected StatusInfo(final int aStatus, final String aMessage) {
		status = aStatus;
		message = aMessage;
	}

	public final int getStatus() {
		return status;
	}

	public final String getMessage() {
		return message;
	}

}
