/*
 * Wraps an ErrorResponse from an FSIO error body as a BackendException and maps its numeric code
 * to a SyncErrorCode.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.errors.SyncErrorCode;
import com.telteno.mobile.sync.util.Logger;

public final class FsioException extends BackendException {

    private final ErrorResponse error;

    public FsioException(ErrorResponse error) {
        // The response message is passed to the superclass constructor, and the 104 branch of
        // mapToErrorCode reads it back through getMessage and tests it with startsWith.
        super(error.getMessage());
        this.error = error;
    }

    public final ErrorResponse getError() {
        return error;
    }

    public static SyncErrorCode mapToErrorCode(FsioException backendException) {
        SyncErrorCode retCode = SyncErrorCode.ERROR_DEFAULT; // default error code
        // 109, 119 and 128 all mean a token and ticket mismatch, 145 means a system time error,
        // and any code not listed stays ERROR_DEFAULT.
        switch (backendException.error.getCode()) {
            case 109:
            case 119:
            case 128:
                retCode = SyncErrorCode.ERROR_TOKEN_AND_TICKET_NOT_MATCHING;
                break;
            case 104:
                /*
                 An empty detail or an expired token is a fatal authentication error;
                 otherwise a revoked token is told apart from a token / ticket mismatch.
                 */
                String detail = backendException.error.getDetail();
                if (detail.length() == 0 ||
                    detail.equalsIgnoreCase("auth_invalid.oneid_token_expired")) {
                    Logger.logDebug("FsioBackendException",
                                    "Error reason was:" + detail + " - so mapping to ERROR_FATAL_AUTHENTICATION_ERROR");
                    retCode = SyncErrorCode.ERROR_FATAL_AUTHENTICATION_ERROR;
                } else if (backendException.getMessage().startsWith("Token has been revoked") ||
                           backendException.error.getDetail().equals("oneid_token_revoked") ) {
                    retCode = SyncErrorCode.ERROR_TOKEN_REVOKED;
                } else {
                    retCode = SyncErrorCode.ERROR_TOKEN_AND_TICKET_NOT_MATCHING;
                }
                break;
            case 145:
                retCode = SyncErrorCode.ERROR_SYSTEM_TIME;
                break;
            default:
                break;
        }
        return retCode;
    }
    
}
