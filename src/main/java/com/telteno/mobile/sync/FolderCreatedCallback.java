/*
 * Receives the result of a backend request and only writes a log line under MainActivity's tag, at
 * debug level on success and error level on failure.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.util.Logger;

final class FolderCreatedCallback implements RequestCallback {
	
	final Object owner;
	
	FolderCreatedCallback(Object owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onRequestDone(BackendRequest request)
	{
		// isSuccessful is the only part of the request read; a failure gets no retry or user
		// message.
		if (request.isSuccessful())
		{
			Logger.logDebug(MainActivity.logTag, "folder created successfully");
		} 
		else 
		{
			Logger.logError(MainActivity.logTag, "folder creation failed");
		}

	}
}
