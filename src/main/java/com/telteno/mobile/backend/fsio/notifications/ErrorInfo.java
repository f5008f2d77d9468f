package com.telteno.mobile.backend.fsio.notifications;

/**
 * Immutable pair of a numeric error code and its text, built from the error object of a
 * notification response.
 */
public final class ErrorInfo {

    private final int code;
    private final String message;
/**
 * Class constructor.
 * @param code : error code.
 * @param message : Error message.
 */
    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
/**
 * Returns error status code.
 * @return int: int typed code value.  
 */
    public final int getCode() {
        return code;
    }
/**
 * Returns error message describing the error in text format.
 * @return String: String typed error message.  
 */
    public final String getMessage() {
        return message;
    }
}
