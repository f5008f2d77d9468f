package com.telteno.mobile.analytics;

/**
 * Keys for analytics configuration values; each constant's meaning is given by its own comment,
 * and nothing in this file assigns values.
 */
enum AnalyticsParameter {

	/**
	 * The product name.
	 */
	PRODUCT_NAME,

	/**
	 * The long version of Line of Business.
	 */
	LOB_LONG,

	/**
	 * Format string that defines the product prefix in the page names.
	 */
	PAGE_NAME_PREFIX_FORMAT_STRING,

	/**
	 * The product country.
	 */
	PRODUCT_COUNTRY,

	/**
	 * Product class that determines the product name of a page view.
	 */
	PRODUCT_CLASS,

	/**
	 * The short version of Line of Business.
	 */
	LOB
}
