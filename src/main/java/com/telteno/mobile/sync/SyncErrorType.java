/*
 * Kinds of failure a SyncException can carry.
 */
package com.telteno.mobile.sync;

public enum SyncErrorType {
    OUT_OF_DISK_SPACE,
    ACCESS_DENIED,
    JOURNAL_UPDATE_FAILED,
    NO_NETWORK,
    NO_WIFI,
    DEVICE_NAME_LIST_REQUEST_FAILED,
    INVALID_USER
}
