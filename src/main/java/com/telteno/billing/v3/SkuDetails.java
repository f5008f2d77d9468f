/*
 * Parses the store's product JSON into sku, price, title and description, and can be written to
 * and rebuilt from a Parcel.
 */
package com.telteno.billing.v3;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it. Parcelable so the product list survives fragment recreation.
 */
public final class SkuDetails implements Parcelable {
    /**
     * Android looks up this CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SkuDetails> CREATOR = new SkuDetailsCreator();

    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        // optString leaves a missing field as an empty string rather than null.
        sku = details.optString("productId");
        price = details.optString("price");
        title = details.optString("title");
        description = details.optString("description");
    }

    SkuDetails(Parcel in) {
        // Reads in the same order writeToParcel writes; changing one order without the other mixes
        // up the fields.
        sku = in.readString();
        price = in.readString();
        title = in.readString();
        description = in.readString();
    }

    public final String getSku() {
        return sku;
    }

    public final String getPrice() {
        return price;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no special contents flag is set.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(sku);
        out.writeString(price);
        out.writeString(title);
        out.writeString(description);
    }
}
