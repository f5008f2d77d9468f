package com.telteno.upstream;

/**
 * Outcome of one send attempt, handed to BatchHandler.reportResult.
 */
public enum BatchResult
		{
			SUCCESS, ERROR, NO_EVENTS
		}
