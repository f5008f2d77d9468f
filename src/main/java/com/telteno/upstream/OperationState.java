package com.telteno.upstream;

/**
 * Operation stage passed through Telemetry's beginOperation, endOperation and trackOperation.
 */
public enum OperationState
	{
		STARTED,
	    COMPLETED,
	    CANCELLED,
	    FAILED
	}
