package com.telteno.mobile.backend.fsio;

/**
* Used to retry {@code proceedUpload()} after a delay.
*/
final class ProceedUploadRunnable implements Runnable {

    /**
     * Runs proceedUpload on the retry handler after the backoff delay.
     */
    final FsioUploader uploader;

    ProceedUploadRunnable(FsioUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        this.uploader.proceedUpload();
    }
}
