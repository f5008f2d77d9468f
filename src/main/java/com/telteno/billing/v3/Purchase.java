/*
 * Holds one store purchase: the raw receipt JSON and its signature as given, plus the sku,
 * developer payload and token parsed from the receipt at construction. hashPayload is a separate
 * static helper that turns a payload string into a hex SHA-256 digest.
 */
package com.telteno.billing.v3;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the receipt JSON, its signature and the item type
 * ("inapp" or "subs").
 */
public final class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    private final String token;

    Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        // Throws JSONException on a malformed receipt; optString turns a missing key into an empty
        // string, never null.
        JSONObject receipt = new JSONObject(json);
        sku = receipt.optString("productId");
        developerPayload = receipt.optString("developerPayload");
        token = receipt.optString("purchaseToken");
    }

    /**
     * Hex SHA-256 of the payload's UTF-8 bytes, lowercase.
     */
    static String hashPayload(String payload) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(payload.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes the byte unsigned and %02x pads it to two digits, so -1 becomes
                // ff and 10 becomes 0a; the 32 digest bytes give 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support SHA-256 and UTF-8, so this only wraps checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    public final String getItemType() {
        return itemType;
    }

    public final String getSku() {
        return sku;
    }

    public final String getDeveloperPayload() {
        return developerPayload;
    }

    public final String getOriginalJson() {
        return originalJson;
    }

    public final String getSignature() {
        return signature;
    }

    final String getToken() {
        return token;
    }

    @Override
    public final String toString() {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
