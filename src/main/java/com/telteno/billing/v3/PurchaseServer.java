/*
 * Talks to the purchase server in JSON. getProductIds reads the "product" endpoint, returns the
 * product ids and fills extras with each product's subscription fields. verifySignature posts a
 * receipt and its signature to the "purchase" endpoint. Both go through the inherited
 * requestWithRetry and use the inherited region and apiKey.
 */
package com.telteno.billing.v3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.billing.v3.bridge.DelegateHolder;

final class PurchaseServer extends BasePurchaseServer{
    
    PurchaseServer(String url, String appid, String oneIdToken, String uuid) {
        super(url, appid, oneIdToken, uuid);
    }
    
    @Override
    protected final List getProductIds() throws PurchaseException {
        // Sends no body, only the inherited region; the response must hold a product_list object
        // keyed by product id.
        JSONObject response = requestWithRetry("product",
                                               (JSONObject) null,
                                               region);

        // extras is replaced on each call, so details from an earlier list do not survive.
        extras = new HashMap<>();

        try {

            JSONObject product_list = response.getJSONObject("product_list");

            if(product_list.length() == 0) {
                DelegateHolder.trackEvent("PurchaseServer", "product list is empty");
            }

            @SuppressWarnings("unchecked")
            Iterator<String> keys = (Iterator<String>)product_list.keys();

            List<String> productIds = new LinkedList<String>();

            while (keys.hasNext()) {
                String skuName = keys.next();
                productIds.add(skuName);

                JSONObject skuInfo = product_list.getJSONObject(skuName);
                // Stores each product's three subscription fields; optString stores an empty
                // string for a missing field.
                HashMap map = new HashMap<String, String>();
                map.put("subscription_length", skuInfo.optString("subscription_length"));
                map.put("subscription_quota", skuInfo.optString("subscription_quota"));
                map.put("subscription_type", skuInfo.optString("subscription_type"));
                extras.put(skuName,map);
            }

            log("product ids: " + productIds.toString());

            return productIds;

        } catch (JSONException e) {
            // Any missing or malformed field becomes a PurchaseException with response -2002.
            throw new PurchaseException(-2002, e.toString());
        }
    }

    /**
     * Returns true only when requestWithRetry completes without an exception; JSON or request
     * errors are tracked and give false. The receipt must parse as JSON and contain productId.
     */
    @Override
    protected final boolean verifySignature(String receipt, String sig, String licenseKey) {
        try {
            JSONObject request = new JSONObject();

            // purchase_data
            JSONObject purchaseData = new JSONObject();

            JSONObject receiptJson = new JSONObject(receipt);

            purchaseData.put("receipt", receipt);
            purchaseData.put("signature", sig);
            request.put("purchase_data", purchaseData);

            // product_id
            request.put("product_id", receiptJson.getString("productId"));

            // With an apiKey, that key is sent as the authentication token. Without one, the
            // license key is sent, falling back to the hash of the receipt's developerPayload,
            // with region added as uuid when present.
            if (apiKey !=  null) {
                // authentication_token if it is available
                JSONObject identification = new JSONObject();
                identification.put("authentication_token", apiKey);
                request.put("identification", identification);
            } else {
                // otherwise license_key
                JSONObject identification = new JSONObject();
                identification.put("license_key",
                                   licenseKey == null ? Purchase.hashPayload(receiptJson.getString("developerPayload")) : licenseKey);
                if (region != null) {
                    identification.put("uuid", region);
                }
                request.put("identification", identification);
            }

            // The response body is not inspected; success means only that no exception was thrown.
            requestWithRetry("purchase", request, null);
        } catch (JSONException e) {
            DelegateHolder.trackEvent("PurchaseServer", e.toString());
            return false;
        } catch (PurchaseException e) {
            DelegateHolder.trackEvent("PurchaseServer", e.toString());
            return false;
        }

        return true;
    }
}
