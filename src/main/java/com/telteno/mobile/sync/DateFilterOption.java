/*
 * Lists the date ranges a DateFilter can apply, each tied to a string resource that getLabel
 * resolves through the given Context; DateFilter derives the actual time bounds from the constant.
 */
package com.telteno.mobile.sync;

import android.content.Context;

public enum DateFilterOption {
	FILTER_OPTION_TODAY(R.string.SORTING_DATE_LABEL_TODAY), //
	FILTER_OPTION_YESTERDAY(R.string.SORTING_DATE_LABEL_YESTERDAY), //
	FILTER_OPTION_RELATIVE_DAY(R.string.OK), //
	FILTER_OPTION_EARLIER_THIS_MONTH(R.string.SORTING_DATE_LABEL_EARLIER_THIS_MONTH), //
	FILTER_OPTION_RELATIVE_MONTH(R.string.FILTERS_LAST_MONTH_TITLE_ANDROID), //
	FILTER_OPTION_EXACT_TIME_PERIOD(R.string.FILTERS_EXACT_TIME_PERIOD_TITLE_ANDROID), //
	FILTER_OPTION_ANY_DATE(R.string.FILTERS_ANY_DATE_TITLE_ANDROID);

	/**
	 * Android string resource id shown for this option.
	 */
	private final int labelResId;

	private DateFilterOption(int labelResId) {
		this.labelResId = labelResId;
	}

	public final String getLabel(Context context) {
		return context.getString(labelResId);
	}
}
