package com.telteno.mobile.backend.net;

/**
 * Callback interface for progress updates.
 */

public interface ProgressListener2 {

    /**
     * @param count
     *            number of bytes transferred so far.
     * @param total
     *            total number of bytes, or -1 if not known.
     */
    public void onProgress(long count, long total);
}
