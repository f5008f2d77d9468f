/*
 * Callback for byte progress against a total, then for completion.
 */
package com.telteno.mobile.backend.fsio;

public interface TransferListener {
    void onProgress(long bytes, long total);
    void onComplete();
}
