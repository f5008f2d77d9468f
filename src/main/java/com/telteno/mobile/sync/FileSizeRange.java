/*
 * Enumerates the five size buckets that FileSizeFilter maps to byte bounds, each carrying a string
 * resource id that getLabel resolves through the context's resources.
 */
package com.telteno.mobile.sync;

import android.content.Context;

public enum FileSizeRange {

	SMALL(R.string.SORTING_LABEL_SMALL_FILES_TITLE_ANDROID), //
	MEDIUM(R.string.SORTING_LABEL_MEDIUM_FILES_TITLE_ANDROID), //
	BIG(R.string.SORTING_LABEL_BIG_FILES_TITLE_ANDROID), //
	VERY_LARGE(R.string.SORTING_LABEL_VERY_LARGE_FILES_TITLE_ANDROID), //
	HUGE(R.string.SORTING_LABEL_HUGE_FILES_TITLE_ANDROID);

	private int labelResId;

	FileSizeRange(int labelId) {
		this.labelResId = labelId;
	}

	public final String getLabel(Context context) {
		return context.getResources().getString(labelResId);
	}

}
