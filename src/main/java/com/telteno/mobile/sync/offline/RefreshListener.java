package com.telteno.mobile.sync.offline;

/**
 * Simple callback listener to be called after the refresh is completed.
 */
public interface RefreshListener
{
    /**
     * Called when the refresh has finished.
     */
    void onFinished();
}
