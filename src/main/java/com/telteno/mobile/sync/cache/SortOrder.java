/*
 * Sort choices that FileQuery.setSortOrder maps to a column and direction; the COLLECTION_ORDER
 * values sort by rank.
 */
package com.telteno.mobile.sync.cache;

public enum SortOrder
{
	FILE_NAME_ASC,
	FILE_NAME_DESC,

	DATE_CREATED_ASC,
	DATE_CREATED_DESC,
	DATE_MODIFIED_ASC,
	DATE_MODIFIED_DESC,

	FILE_SIZE_ASC,
	FILE_SIZE_DESC,

	/**
	 * Sort collections by their rank.
	 */
	COLLECTION_ORDER_ASC,
	COLLECTION_ORDER_DESC,
}
