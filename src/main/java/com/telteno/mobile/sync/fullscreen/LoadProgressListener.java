package com.telteno.mobile.sync.fullscreen;

/**
 * Callback for reporting media loading progress.
 */
public interface LoadProgressListener {

    /**
     * Called with the current loading progress.
     *
     * @param progress current progress in percentage
     */
    void onProgress(int progress);
}
