package com.telteno.billing.v3;

/**
 * Outcome of a billing step. 0 is success; positive codes come from the store, -1000s from the
 * store side of the helper and -2000s from the purchase server.
 */
public final class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public final int getResponse() {
        return response;
    }

    public final String getMessage() {
        return message;
    }

    /**
     * Any nonzero code is a failure, whether it is a positive store code or a negative helper
     * code.
     */
    public final boolean isFailure() {
        return response != 0;
    }

    @Override
    public final String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
