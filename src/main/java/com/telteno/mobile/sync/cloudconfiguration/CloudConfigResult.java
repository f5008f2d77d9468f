/*
 * Lists the possible outcomes of one cloud configuration download attempt.
 */
package com.telteno.mobile.sync.cloudconfiguration;

public enum CloudConfigResult
{
	FileFound,
	FileNotFound,
	FileNotModified,
	ServiceError,
	MalformedFile,
	NoNetworkConnection
}
