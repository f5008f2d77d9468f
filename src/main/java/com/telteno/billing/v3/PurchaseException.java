/*
 * Checked exception that carries an IabResult. The public constructors build that result from a
 * response code and a message, and the exception message is taken from the result.
 */
package com.telteno.billing.v3;

public final class PurchaseException extends Exception {

    private final IabResult result;

    private PurchaseException(IabResult result) {
        this(result, null);
    }

    public PurchaseException(int response, String message) {
        this(new IabResult(response, message));
    }

    private PurchaseException(IabResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public PurchaseException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public final IabResult getResult() {
        return result;
    }
}
