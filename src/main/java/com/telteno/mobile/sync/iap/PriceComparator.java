/*
 * Orders SkuDetails by the number ProductListFragment.parsePrice reads from their price strings,
 * ascending, so the product list shows the cheapest first.
 */
package com.telteno.mobile.sync.iap;

import com.telteno.billing.v3.SkuDetails;

import java.util.Comparator;

final class PriceComparator implements Comparator
{
	final IapBillingObserver.ProductListFragment fragment;
	PriceComparator(IapBillingObserver.ProductListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final int compare(Object obj1, Object obj2)
	{
		SkuDetails p1 = (SkuDetails) obj1;
		SkuDetails p2 = (SkuDetails) obj2;

		// Unparseable prices become 0 and sort before every positive price.
		return IapBillingObserver.ProductListFragment.parsePrice(p1.getPrice()).compareTo(
			IapBillingObserver.ProductListFragment.parsePrice(p2.getPrice()));
	}
}
