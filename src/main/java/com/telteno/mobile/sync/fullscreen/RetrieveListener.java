package com.telteno.mobile.sync.fullscreen;

/**
 * Listener for retrieve events.
 */
public interface RetrieveListener {

    /**
     * Called on updated progress.
     *
     * @param bytesTransferred bytes transferred
     * @param totalSize        total size
     */
    void onProgress(long bytesTransferred, long totalSize);

    /**
     * Called when retrieve successfully completes.
     */
    void onComplete();

    /**
     * Called when and error occurs.
     *
     * @param errorMessage error message
     */
    void onError2(String errorMessage);
}
