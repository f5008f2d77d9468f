/*
 * Runs when an upload has shown no progress for the timeout. It cancels the uploader's active
 * request, marks it failed and hands it to the uploader's retry with a status check and backoff
 * set. When no request is active it only logs.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.sync.util.Logger;

final class StallRunnable implements Runnable {

	final FsioUploader uploader;

	StallRunnable(FsioUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public void run() {
		// The fired timer is dropped first, so a later cancelTimer does not act on it.
		this.uploader.timer = null;
		/* Request stalled:
		   * cancel and retry */
		if (this.uploader.activeRequest != null) {
			Logger.logError("FsioUploader", "Request id:" + this.uploader.activeRequest.getRequestId() + " stalled, cancel and retry");
			this.uploader.dispatcher.cancelRequest(this.uploader.activeRequest);
			this.uploader.checkStatus = true;
			this.uploader.activeRequest.failOnNetwork();
			this.uploader.backoff = true;
			this.uploader.retry(this.uploader.activeRequest);
		} else {
            Logger.logWarn("FsioUploader", "request already removed, quit trying");
        }
    }
}
