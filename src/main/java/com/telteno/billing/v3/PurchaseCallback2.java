/*
 * Callbacks a purchase flow uses to start purchasing, report PurchaseState changes and integer
 * error codes, hand over a FragmentManager when a fragment is ready or products are loaded, pass
 * the purchase result and toggle a loading indicator.
 */
package com.telteno.billing.v3;

import android.support.v4.app.FragmentActivity;

import java.util.List;

public interface PurchaseCallback2 {
    public abstract void startPurchaseFlow(FragmentActivity fragmentactivity);

    public abstract void startPurchaseFlowFor(FragmentActivity fragmentactivity, String s);

    public abstract void setState(PurchaseState purchasestate);

    public abstract void onError(int i);

    public abstract void onErrorWithActivity(int i, FragmentActivity fragmentactivity);

    public abstract void onFragmentReady(android.support.v4.app.FragmentManager fragment);

    public abstract void onProductsLoaded(android.support.v4.app.FragmentManager fragment, List list, String s);

    public abstract void onPurchaseResult(String s);

    public abstract void setLoading(boolean flag);
}
