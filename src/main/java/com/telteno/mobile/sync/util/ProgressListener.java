package com.telteno.mobile.sync.util;

/**
 * Interface to listen progress callback
 *
 */
public interface ProgressListener {

    /**
     * This function is called whenever a progress event occur.
     * @param progressBytes this parameter carry the value of progress bytes.
     * @param totalBytes this parameter carry the value of total bytes.
     */
    public void onProgress(final long progressBytes, final long totalBytes);
}
