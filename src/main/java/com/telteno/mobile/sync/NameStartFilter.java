/*
 * Matches rows whose name starts with a given letter, comparing the lowercased first character of
 * name under LOCALIZED collation, and labels itself with the uppercased prefix.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.database.DatabaseUtils;

import com.telteno.mobile.sync.cache.SelectableItem;

public final class NameStartFilter extends SelectableItem {

	private final String prefix;

	public NameStartFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public final void appendClause(StringBuilder out) {
		final StringBuilder sql = new StringBuilder();
		final String name = prefix.toLowerCase();
		final String escaped = DatabaseUtils.sqlEscapeString(name);
		// Quotes are doubled by the escape and the wrapping quotes stripped so the text sits
		// inside the literal built below.
		final String escapedWithoutQuotes = escaped.substring(1, escaped.length() - 1);
		sql.append("(");
		// Only the first character of name is compared, lowercased like the prefix, e.g. prefix
		// "B" matches "banana" and "Bob".
		sql.append("lower(substr(name,1,1)) = '" + escapedWithoutQuotes + "' COLLATE LOCALIZED ");
		sql.append(")");
		out.append(sql.toString());
	}

	@Override
	public final boolean isEnabled() {
		return prefix != null && prefix.length() >= 1L;
	}

	@Override
	public final String getLabel(Context context) {
		return prefix.toUpperCase();
	}

}
