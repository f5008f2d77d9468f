package com.telteno.mobile.backend.net;

/**
 * 
 * HTTP POST progress observer.
 * 
 */
public interface ProgressListener {

	/**
	 * Called when uploading starts.
	 */
	void onStart();

	/**
	 * Called periodically during the upload, indicating the number
	 * of bytes sent so far.
	 *
	 * @param bytesSent total number of bytes sent to server so far
	 * @param totalNumBytes size of data to be uploaded
	 */
	void onProgress(long bytesSent, long totalNumBytes);

	/**
	 * Called with the object controlling the upload.
	 */
	void onComplete(ProgressListener2 aControl);
}
