package com.telteno.mobile.backend.net;

import java.io.IOException;

/**
 * Base class for all backend errors.
 * 
 */
public class BackendException extends IOException {

	public BackendException(String aMessage) {
		super(aMessage);
	}

	public BackendException(String aMessage, Throwable aCause) {
		// The cause is attached with initCause() because no IOException(String, Throwable)
		// constructor is used.
		super(aMessage);

		// Use initCause() here, as IOException has no constructor taking a cause.
		initCause(aCause);
	}
}
