/*
 * IOException that carries a SyncErrorType, with a static mapper from that type to a
 * SyncErrorCode.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.errors.SyncErrorCode;

import java.io.IOException;

public final class SyncException extends IOException {
    private final SyncErrorType errorType;

    public SyncException(String message, SyncErrorType errorType) {
        super(message);
        this.errorType = errorType;
    }
    
    public final SyncErrorType getErrorType() {
        return this.errorType;
    }
    
    /**
     * NO_NETWORK and NO_WIFI both map to the network I/O error code, while
     * DEVICE_NAME_LIST_REQUEST_FAILED, like any type without its own case, falls to the default
     * code.
     */
    public static SyncErrorCode toErrorCode(SyncException exception) {
        SyncErrorCode code;
        // The constructor accepts a null error type, and a null type makes this switch throw
        // NullPointerException.
        switch (exception.getErrorType()) {
            case OUT_OF_DISK_SPACE:
                code = SyncErrorCode.ERROR_DEVICE_OUT_OF_DISK_SPACE;
                break;
            case ACCESS_DENIED:
                code = SyncErrorCode.ERROR_ACCESS_DENIED;
                break;
            case JOURNAL_UPDATE_FAILED:
                code = SyncErrorCode.ERROR_JOURNAL_UPDATE_FAILED;
                break;
            case NO_NETWORK:
            case NO_WIFI:
                code = SyncErrorCode.ERROR_NETWORK_IO_ERROR;
                break;
            case INVALID_USER:
                code = SyncErrorCode.ERROR_INVALID_USER;
                break;
            case DEVICE_NAME_LIST_REQUEST_FAILED:
            default:
                code = SyncErrorCode.ERROR_DEFAULT;
                break;
        }
        return code;
    }
}
