/*
 * Rebuilds ContentMedia objects from a Parcel by reading them back as Java-serialized values, and
 * allocates ContentMedia arrays.
 */
package com.telteno.mobile.backend.fsio;

import android.os.Parcel;
import android.os.Parcelable;

final class ContentMediaCreator implements Parcelable.Creator {

    @Override
    public ContentMedia createFromParcel(Parcel in) {
        return (ContentMedia) in.readSerializable();
    }

    @Override
    public Object[] newArray(int size) {
        return new ContentMedia[size];
    }
}
