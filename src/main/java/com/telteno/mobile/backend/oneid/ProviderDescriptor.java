/*
 * Holds a provider's id, name and method array as given; only the methods array is exposed, and it
 * is returned without copying.
 */
package com.telteno.mobile.backend.oneid;

public final class ProviderDescriptor
{
	private final String providerId;
	private final String providerName;
	private final ProviderMethod[] methods;

	public ProviderDescriptor(final String providerId, final String providerName, final ProviderMethod[] methods)
	{
		this.providerId = providerId;
		this.providerName = providerName;
		this.methods = methods;
	}

	public final ProviderMethod[] getMethods()
	{
		return this.methods;
	}
}
