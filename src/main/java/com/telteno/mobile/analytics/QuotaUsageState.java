package com.telteno.mobile.analytics;

/**
 * Enum for account quota usage state.
 * Client shall be able to track 80% and 100% event of quota usage status, thus state is stored.
 */
public enum QuotaUsageState {
	QUOTA_USAGE_STATE_NORMAL,
	QUOTA_USAGE_STATE_80,
	QUOTA_USAGE_STATE_FULL
}
