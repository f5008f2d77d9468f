/*
 * Combines five file-type filters into one SQL condition that matches a row when any enabled type
 * matches. Callers switch types on with enableFileType; appendClause then joins the enabled
 * sub-clauses with OR inside one pair of parentheses, and getLabel joins their labels with commas.
 * The composite has no enabled flag of its own: it counts as enabled exactly when at least one
 * member is.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.sync.cache.SelectableItem;
import com.telteno.mobile.sync.cache.SqlClause;

public final class CompositeFilter extends SelectableItem {

	private final AudioFilter audioFilter = new AudioFilter();
	private final DocumentsFilter documentFilter = new DocumentsFilter();
	private final ImagesFilter imageFilter = new ImagesFilter();
	private final VideoFilter videoFilter = new VideoFilter();
	private final OtherFileTypeFilter otherFilter = new OtherFileTypeFilter();

	/**
	 * Array order fixes the order of sub-clauses and labels, e.g. images plus audio yields the
	 * audio clause first.
	 */
	private final SqlClause filters[] = new SqlClause[] { audioFilter, documentFilter, imageFilter, videoFilter, otherFilter };

	/**
	 * Only ever turns a type on, and OTHER or any unlisted option enables the other-type filter;
	 * types are turned off only all together through setEnabled(false).
	 */
	public final void enableFileType(FileTypeFilterOption option) {
		switch (option) {
		case FILTER_OPTION_IMAGES:
			imageFilter.setEnabled(true);
			break;
		case FILTER_OPTION_VIDEOS:
			videoFilter.setEnabled(true);
			break;
		case FILTER_OPTION_DOCUMENTS:
			documentFilter.setEnabled(true);
			break;
		case FILTER_OPTION_AUDIOS:
			audioFilter.setEnabled(true);
			break;
		case FILTER_OPTION_OTHER:
		default:
			otherFilter.setEnabled(true);
			break;

		}
	}

	@Override
	public void appendClause(StringBuilder out) {
		// With no member enabled nothing is appended, not even "()", so an empty type selection
		// adds no condition.
		if (isEnabled()) {
			boolean atLeastOneAdded = false;

			out.append("(");
			for (int i = 0; i < filters.length; i++) {
				if (filters[i].isEnabled()) {
					if (atLeastOneAdded) {
						out.append(" OR ");
					}
					filters[i].appendClause(out);
					atLeastOneAdded = true;
				}
			}
			out.append(")");
		}
	}


	@Override
	public boolean isEnabled() {
		boolean isFilterEnabled = false;
		for (int i = 0; i < filters.length; i++) {
			if (filters[i].isEnabled()){
				isFilterEnabled = true;
				break;
			}
		}
		return isFilterEnabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Applies the same flag to every member, so setEnabled(true) enables all five types at
		// once.
		for (int i = 0; i < filters.length; i++) {
			filters[i].setEnabled(enabled);
		}
	}

	@Override
	public String getLabel(Context context) {
		String append ="";
		boolean initialAppend = true;
		// The first enabled label is taken alone and later ones get a ", " prefix, e.g. "Audio,
		// Images"; with none enabled the result is "".
		for (SqlClause filter : filters) {
			if(filter.isEnabled()){
				if(initialAppend){
					append = filter.getLabel(context);
					initialAppend = false;
				}
				else
				append += ", " + filter.getLabel(context);
			}
		}
		
		return append;
	}

}
