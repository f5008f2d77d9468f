/*
 * Parcelable creator that rebuilds SkuDetails through its Parcel constructor and allocates typed
 * arrays of it.
 */
package com.telteno.billing.v3;

import android.os.Parcel;
import android.os.Parcelable;

final class SkuDetailsCreator implements Parcelable.Creator<SkuDetails> {

    @Override
    public final SkuDetails createFromParcel(final Parcel in) {
        return new SkuDetails(in);
    }

    @Override
    public final SkuDetails[] newArray(final int size) {
        return new SkuDetails[size];
    }
}
