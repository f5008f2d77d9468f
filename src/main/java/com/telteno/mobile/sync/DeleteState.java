package com.telteno.mobile.sync;

/**
 * State of deletion service
 */
enum DeleteState {
    /**
     * deleting file items, normal state
     */
    DELETING_FILES,

    /**
     * deleting list
     */
    DELETING_LISTS,

    /**
     * deleting list items
     */
    DELETING_LIST_ITEMS,

    /**
     * stopping now
     */
    STOPPING,

    /**
     * not deleting
     */
    STOPPED;
}
