// Stand-in for the Play Store's billing service behind IInAppBillingService (not served here): lists the app's products
// and answers every purchase and inventory query unpaid; only a test's call to markPaidForTest makes an item owned.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
    /** Owned items by sku: only markPaidForTest adds one, consumePurchase takes it away. */
    private static final Map<String, Owned> owned = new LinkedHashMap<String, Owned>();

    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();

    /** The app's product as its store listing gives it. */
    public InAppBillingService addProduct(String sku, String type, String price, String title, String description) {
        products.put(sku, json("productId", sku, "type", type, "price", price, "title", title, "description", description));
        return this;
    }

    /** For tests only: the item counts as bought, with the given developer payload. */
    public static void markPaidForTest(String sku, String type, String developerPayload) {
        owned.put(sku, new Owned(type, developerPayload, UUID.randomUUID().toString(), System.currentTimeMillis()));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.get(sku);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** Nobody can pay here: an owned item answers 7 (already owned), an unknown one 4, any other 1 (not bought). */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (owned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 7);
        } else if (!products.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 4);
        } else {
            result.putInt("RESPONSE_CODE", 1);
        }
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // continuationToken is ignored: every owned item comes in one answer, never with the
        // INAPP_CONTINUATION_TOKEN the Play Store adds when there are more.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, Owned> entry : owned.entrySet()) {
            Owned item = entry.getValue();
            // Ownership is shared by every package and instance, where the Play Store keeps
            // purchases per app.
            if (type.equals(item.type)) {
                skus.add(entry.getKey());
                data.add(json("orderId", item.token, "packageName", packageName, "productId", entry.getKey(),
                        "purchaseTime", item.time, "purchaseState", 0, "developerPayload", item.payload,
                        "purchaseToken", item.token).toString());
                // No store key signs anything here.
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    /** 0 when the token is of an owned item (which is then no longer owned), else 8 (not owned). */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<Owned> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next().token.equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            try {
                object.put((String) pairs[i], pairs[i + 1]);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return object;
    }

    private static final class Owned {
        final String type;
        final String payload;
        final String token;
        final long time;

        Owned(String type, String payload, String token, long time) {
            this.type = type;
            this.payload = payload;
            this.token = token;
            this.time = time;
        }
    }
}
