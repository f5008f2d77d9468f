package com.telteno.mobile.backend.net;

/**
 * 
 * Callback interface for informing the caller about request termination. The
 * request may have completed successfully or with an error; callee of this
 * method must separately query the request for the status.
 * 
 */
public interface RequestCallback {

	/**
	 * Called when execution of this request has ended (either in success or 
	 * failure). If the request was cancelled, this method will not be called.
	 *
	 * @param aRequest the completed request
	 */
	void onRequestDone(BackendRequest aRequest);
}
