package com.telteno.mobile.sync.access;

/**
 * <code>WriteAccessKey</code> enum holds all the known keys for write access
 *
 */
public enum WriteAccessKey {
    
    /**
     * State of the back-end, as reported by
     * {@link RetrieveAccountCommand}.
     */
    BACKEND_STATE,
    
    /**
     * Initial sync is in progress.
     */
    INITIAL_SYNC_IN_PROGRESS

}
