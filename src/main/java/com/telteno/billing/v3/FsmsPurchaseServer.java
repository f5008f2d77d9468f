/*
 * Implements the purchase server for the "FSMS" service with only a base URL, leaving the API key
 * and region null. getProductIds posts a fixed filter to getProducts and returns each
 * productIdentifier from the reply's meta array, while verifySignature posts the signed data,
 * signature and license to purchase and returns the reply's verified flag. Both calls go through
 * requestWithRetry without a uuid.
 */
package com.telteno.billing.v3;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.billing.v3.bridge.DelegateHolder;

@SuppressWarnings("unchecked")
final class FsmsPurchaseServer extends BasePurchaseServer {

    FsmsPurchaseServer(String s) {
        super(s, "FSMS", null, null);
    }

    @Override
    protected final List getProductIds() throws PurchaseException {
        JSONObject obj = new JSONObject();
        try {
            obj.put("provider", "Acmesoft");
            obj.put("category", "Security");
            obj.put("osType", "Android");
        }
        catch (JSONException jsonexception) {
            // -1008 marks a failure while building the request, unlike -2002, which marks a bad
            // reply.
            throw new PurchaseException(-1008, jsonexception.toString());
        }
        JSONObject obj1 = requestWithRetry("getProducts", obj, null);
        try {
            JSONArray jsonarray = obj1.getJSONArray("meta");
            // An empty meta array counts as an error, so callers never receive an empty list.
            if (jsonarray.length() == 0) {
                DelegateHolder.trackEvent("PurchaseServer", "Purchase server response returned empty product list");
                throw new PurchaseException(-2003, "Purchase server response returned empty product list");
            }
            List list = new LinkedList();
            for (int i = 0; i < jsonarray.length(); i++)
                list.add(jsonarray.getJSONObject(i).getString("productIdentifier"));
            return list;
        } catch (JSONException jsonexception) {
            throw new PurchaseException(-2002, jsonexception.toString());
        }
    }


    @Override
    protected final boolean verifySignature(String s, String s1, String s2) {
        try {
            JSONObject jsonobject = new JSONObject(s);
            JSONObject jsonobject1 = new JSONObject();
            jsonobject1.put("signed_data", s);
            jsonobject1.put("signature_base64", s1);
            // With no license argument, the license is taken from the developerPayload field of
            // the signed data, so both must parse as JSON.
            jsonobject1.put("license", s2 == null ? jsonobject.getString("developerPayload") : s2);
            boolean flag = requestWithRetry("purchase", jsonobject1, null).getBoolean("verified");
            return flag;
        } catch (JSONException jsonexception) {
            DelegateHolder.trackEvent("PurchaseServer", jsonexception.toString());            
        } catch (PurchaseException e) {
            DelegateHolder.trackEvent("PurchaseServer", e.toString());
        }
        // Rejection, parse errors and exhausted retries all end as false, so callers cannot tell
        // them apart.
        return false;
    }

}
