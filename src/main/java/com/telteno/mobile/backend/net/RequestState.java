package com.telteno.mobile.backend.net;

/**
 * 
 * Describes the state of a single request in the background processing 
 * subsystem.
 * 
 */
public enum RequestState {
	NOT_STARTED,
	ONGOING,
	/**
	 * Set by BackendSession while a delayed retry is scheduled.
	 */
	RETRYWAIT,
	COMPLETED,
	CANCELLED
}
