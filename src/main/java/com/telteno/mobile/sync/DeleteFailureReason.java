package com.telteno.mobile.sync;

/**
 * Reasons for which files can fail deletion
 */
enum DeleteFailureReason {
    /**
     * Recorded per path in the service's failedIds map.
     */
    COLLABORATION_FILE_DELETE_NOT_ALLOWED, OTHER;
}
