package com.telteno.mobile.sync.backup.contacts;

/**
 * Receives the results of ContactCreatorTask, on the UI thread.
 */
public interface ContactCreatorListener {
    public void onCreated(int count);
    public void onCreateProgress(int count);
    public void onCreateFailed(String error);
}
