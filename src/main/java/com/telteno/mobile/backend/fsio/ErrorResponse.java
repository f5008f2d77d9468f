/*
 * Immutable holder for the fields of a failed FSIO request's error body; all five are fixed in the
 * constructor and never change afterwards.
 */
package com.telteno.mobile.backend.fsio;

/**
 * The error body of a failed FSIO request: code, detail, message, status and reason.
 */
public final class ErrorResponse {
    private final int code;
    private final String detail;
    private final String message;
    private final String status;
    private final String reason;

    public ErrorResponse(int code, String detail, String message, String status, String reason) {
        this.code = code;
        this.detail = detail;
        this.message = message;
        this.status = status;
        this.reason = reason;
    }

    public final int getCode() {
        return code;
    }

    public final String getDetail() {
        return detail;
    }

    public final String getMessage() {
        return message;
    }
}
