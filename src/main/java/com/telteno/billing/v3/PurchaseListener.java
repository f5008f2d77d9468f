/*
 * Callbacks for the BillingHelper steps; onSetupFinished gets the payload only when the result is
 * 0, and onConsumeFinished2 gets the last purchase tried.
 */
package com.telteno.billing.v3;

import java.util.List;

/**
 * Results of the BillingHelper steps, delivered on the main thread.
 */
public interface PurchaseListener {
    void onSetupFinished(IabResult result, String payload);

    void onQueryProductsFinished(IabResult result, List<String> skuList);

    void onQueryInventoryFinished2(IabResult result, PurchaseCache inventory);

    void onVerifyAndProvisionStarted2();

    void onPurchaseFinished(IabResult result, Purchase purchase);

    void onConsumeFinished2(Purchase purchase, IabResult result);
}
