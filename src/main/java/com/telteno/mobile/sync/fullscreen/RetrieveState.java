package com.telteno.mobile.sync.fullscreen;

/**
 * Retrieve state for the {@link MediaRetriever}.
 */
public enum RetrieveState {

    /**
     * No operation in progress.
     */
    MEDIA_RETRIEVE_STATE_IDLE,

    /**
     * Some operation in progress.
     */
    MEDIA_RETRIEVE_STATE_ACTIVE,

    /**
     * Operation was canceled.
     */
    MEDIA_RETRIEVE_STATE_CANCELED
}
