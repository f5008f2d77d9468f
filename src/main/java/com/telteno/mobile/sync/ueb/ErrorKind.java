/*
 * Failure categories UebSession uses to choose retry delay and keep-alive changes.
 */
package com.telteno.mobile.sync.ueb;

public enum ErrorKind {
		ERROR_TIME_TO_LIVE_EXCEEDED,
		ERROR_CONNECTION_TERMINATED,
		ERROR_CANNOT_CONNECT,
		ERROR_MESSAGE_RECEIVED,
		ERROR_INTERNAL_SERVER_ERROR,
		NONE;
	}
