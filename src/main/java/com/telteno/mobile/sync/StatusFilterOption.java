/*
 * Lists the status choices that StatusFilter turns into SQL conditions; ALL applies none.
 */
package com.telteno.mobile.sync;

public enum StatusFilterOption {
	FILTER_OPTION_ALL, //
	FILTER_OPTION_STARRED, //
	FILTER_OPTION_SHARED, //
	FILTER_OPTION_TRASHED, //
	FILTER_OPTION_OFFLINE;
}
