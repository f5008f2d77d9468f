package com.telteno.mobile.sync.iap;

/**
 * Callback interface for purchase actions
 */
public interface PurchaseListener {
    /**
     * Invoked at most once per registration with MoreSpaceHelper.
     */
    public void onComplete();
}
