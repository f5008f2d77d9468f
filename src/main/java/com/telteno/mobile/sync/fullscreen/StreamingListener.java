package com.telteno.mobile.sync.fullscreen;

/**
 * Implement this interface to listen for changes to the streaming state.
 *
 */
public interface StreamingListener {

    /**
     * Receives the new streaming state when it changes.
     */
    void onStreamingChanged(final boolean state);
}
