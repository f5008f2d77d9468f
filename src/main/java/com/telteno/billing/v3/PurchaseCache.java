/*
 * Holds SKU details and purchases in two maps keyed by SKU, so adding an entry whose SKU is
 * already present replaces the earlier one. Getters return new ArrayList copies in hash-map order.
 */
package com.telteno.billing.v3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class PurchaseCache {
    private final Map skus = new HashMap();
    private final Map purchases = new HashMap();

    public final List getSkus() {
        return new ArrayList(skus.values());
    }

    /**
     * Collects the SKUs of cached purchases whose item type equals s; a purchase with a null item
     * type throws NullPointerException.
     */
    final List getIdsByType(String s) {
        ArrayList arraylist = new ArrayList();
        for (Iterator iterator = purchases.values().iterator(); iterator.hasNext(); ) {
            Purchase purchase = (Purchase) iterator.next();
            if (purchase.getItemType().equals(s))
                arraylist.add(purchase.getSku());
        }

        return arraylist;
    }

    public final List getPurchases() {
        return new ArrayList(purchases.values());
    }

    final void addSku(SkuDetails skudetails) {
        skus.put(skudetails.getSku(), skudetails);
    }

    final void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
