/*
 * Immutable pair of total quota bytes and expiry date, saved when a purchase enters verification.
 */
package com.telteno.mobile.sync.iap;

import java.util.Date;

public final class QuotaInfo
{
	public final long totalQuota;
	public final Date expiryDate;
	
	public QuotaInfo(long total, Date expirationDate)
	{
		totalQuota = total;
		expiryDate = expirationDate;
	}
}
