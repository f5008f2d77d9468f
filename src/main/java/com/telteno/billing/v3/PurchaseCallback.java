package com.telteno.billing.v3;

/**
 * Hands the purchase server's verdict on a receipt back to the listener as the purchase result.
 */
final class PurchaseCallback {
    private final PurchaseListener listener;
    private final Purchase purchase;

    PurchaseCallback(PurchaseListener listener, Purchase purchase) {
        this.listener = listener;
        this.purchase = purchase;
    }

    /**
     * A failed verification still passes the purchase, paired with a failure result.
     */
    final void onVerified(IabResult result) {
        listener.onPurchaseFinished(result, purchase);
    }
}
