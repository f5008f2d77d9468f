/*
 * Immutable description of one identity-provider sign-in method that can travel in a Parcel;
 * writeToParcel writes the seven strings in constructor order, and the Parcel constructor reads
 * them back in that order.
 */
package com.telteno.mobile.backend.oneid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sign-in method of an identity provider; the optional fields are null when absent.
 */
public final class ProviderMethod implements Parcelable
{
	/**
	 * Android finds this CREATOR field by name when it rebuilds a ProviderMethod from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new ProviderMethodCreator();

	private final String authorizeUrl;
	private final String protocol;
	private final String protocolVersion;
	private final String grantType;
	private final String callback;
	private final String relogin;
	private final String logout;

	public ProviderMethod(final String authorizeUrl, final String protocol, final String protocolVersion,
			final String grantType, final String callback, final String relogin, final String logout)
	{
		this.authorizeUrl = authorizeUrl;
		this.protocol = protocol;
		this.protocolVersion = protocolVersion;
		this.grantType = grantType;
		this.callback = callback;
		this.relogin = relogin;
		this.logout = logout;
	}

	ProviderMethod(final Parcel parcel)
	{
		// Java evaluates arguments left to right, so the seven reads fill the parameters in the
		// order writeToParcel wrote them; writeString and readString carry null, so absent fields
		// stay null.
		this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
				parcel.readString(), parcel.readString(), parcel.readString());
	}

	public final String getAuthorizeUrl()
	{
		return this.authorizeUrl;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel parcel, final int flags)
	{
		parcel.writeString(authorizeUrl);
		parcel.writeString(protocol);
		parcel.writeString(protocolVersion);
		parcel.writeString(grantType);
		parcel.writeString(callback);
		parcel.writeString(relogin);
		parcel.writeString(logout);
	}
}
