/*
 * Filter that limits a query to document content types. A static initializer builds the where
 * clause once: an IN test over the Excel, PowerPoint, Word, generic document and PDF content type
 * values. appendClause appends that same string for every instance. The initializer also copies
 * the media extension set into a static list.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.sync.cache.SelectableItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Filter for filtering on file types. With this filter, only documents will be
 * included from the corresponding query.
 */

public final class DocumentsFilter extends SelectableItem {

	private static String whereClause;

	private static ArrayList extensions = new ArrayList();

	static {
		Iterator it = FileTypes.getMediaExtensions().iterator();
		String anExt;
		while (it.hasNext()) {
			anExt = (String) it.next();
			extensions.add(anExt);
		}
		// The outer parentheses keep the test grouped when it is joined with other clauses; with
		// values a to e the result is (contentType IN (a,b,c,d,e)).
		final StringBuilder clauseBuilder = new StringBuilder("(");
		clauseBuilder.append("contentType IN (")
				.append(ContentType.FILE_EXCEL.getValue()).append(",")
				.append(ContentType.FILE_POWERPOINT.getValue()).append(",")
				.append(ContentType.FILE_WORD.getValue()).append(",")
				.append(ContentType.FILE_DOCUMENT.getValue()).append(",")
				.append(ContentType.FILE_PDF.getValue()).append(")");
		clauseBuilder.append(")");
		whereClause = clauseBuilder.toString();
	}

	@Override
	public final void appendClause(final StringBuilder builder) {
		builder.append(whereClause);
	}

	@Override
	public final String getLabel(final Context context) {
		return context.getString(R.string.FILTERS_SELECT_DOCUMENTS_TITLE);
	}
}
