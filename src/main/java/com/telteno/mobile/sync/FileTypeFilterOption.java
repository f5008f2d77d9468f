/*
 * Names the file categories that CompositeFilter can switch on, each paired with a string resource
 * id; getLabel resolves that id to display text through the given Context's resources.
 */
package com.telteno.mobile.sync;

import android.content.Context;

public enum FileTypeFilterOption {

	FILTER_OPTION_IMAGES(R.string.FILTERS_SELECT_PHOTOS_TITLE), //
	FILTER_OPTION_VIDEOS(R.string.FILTERS_SELECT_VIDEOS_TITLE), //
	FILTER_OPTION_AUDIOS(R.string.FILTERS_SELECT_MUSIC_TITLE), //
	FILTER_OPTION_DOCUMENTS(R.string.FILTERS_SELECT_DOCUMENTS_TITLE), //
	FILTER_OPTION_OTHER(R.string.FILTERS_SELECT_OTHER_TITLE);

	private int labelResId;

	FileTypeFilterOption(int label) {
		this.labelResId = label;
	}

	public final String getLabel(Context context) {
		return context.getResources().getString(this.labelResId);
	}

}
