package com.telteno.upstream;

/**
 * Error categories; ErrorEvent maps each one to a lowercase type string.
 */
public enum ErrorType
	{
		CRASH,
	    NETWORK,
	    MEMORY,
	    DISK,
	    PERMISSION,
	    OTHER
	}
