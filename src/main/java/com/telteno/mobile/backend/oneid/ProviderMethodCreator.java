/*
 * Parcelable creator that rebuilds each ProviderMethod from a Parcel and allocates typed
 * ProviderMethod arrays for unparcelling.
 */
package com.telteno.mobile.backend.oneid;

import android.os.Parcel;
import android.os.Parcelable;

final class ProviderMethodCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(final Parcel parcel)
	{
		return new ProviderMethod(parcel);
	}

	@Override
	public final Object[] newArray(final int size)
	{
		return new ProviderMethod[size];
	}
}
