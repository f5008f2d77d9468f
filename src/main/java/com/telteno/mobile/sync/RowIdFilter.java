/*
 * Restricts a query on the files table to an explicit set of row ids; the filter is always enabled
 * and has no label.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.text.TextUtils;

import com.telteno.mobile.sync.cache.SelectableItem;

import java.util.Set;

public final class RowIdFilter extends SelectableItem {

	private final Set rowIds;

	public RowIdFilter(Set rowIds) {
		this.rowIds = rowIds;
	}

	@Override
	public final void appendClause(StringBuilder out) {
		// Ids are joined with commas through their string form, e.g. {3, 7} gives "files.rowid IN
		// (3,7)", in the set's iteration order.
		out.append("files.rowid IN ").append("(").append(TextUtils.join(",", rowIds)).append(")");
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final String getLabel(Context context) {
		return null;
	}
}
