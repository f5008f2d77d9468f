package com.telteno.mobile.backend.net;

/*
 * Exception indicating that data from the backend could not be processed.
 */

public final class InvalidDataException extends BackendException {

	/**
	 * The raw data that failed to process; it only appears in toString().
	 */
	private final String invalidData;

	public InvalidDataException(String message, Throwable cause, String invalidData) {

		super(message, cause);

		this.invalidData = invalidData;
	}

	@Override
	public final String toString() {
		return super.toString() + " [mInvalidData=" + invalidData + "]";
	}
}
