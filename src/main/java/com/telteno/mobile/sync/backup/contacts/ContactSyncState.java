package com.telteno.mobile.sync.backup.contacts;

/**
 * This enumeration is used by the contact backup session and its components to signal its current state.
 */
enum ContactSyncState {
    /**
     * Initial value.
     */
    NOT_STARTED,
    
    /**
     * In local fetch state.
     */
    FETCH_LOCAL,
    
    /**
     * In remote fetch state.
     */
    FETCH_REMOTE,
    
    /**
     * Error occurred.
     */
    ERROR,
    
    /**
     * Success.
     */
    DONE
    
}
