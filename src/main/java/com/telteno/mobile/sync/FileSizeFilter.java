/*
 * Restricts rows to a byte range on the contentSize column, chosen from a FileSizeRange at
 * construction. The bounds are fixed in the constructor and appendClause writes them as a
 * half-open range; the filter is always enabled and is labeled by its range.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.sync.cache.SelectableItem;

public final class FileSizeFilter extends SelectableItem {

	private final long minSize;
	private final long maxSize;
	private final FileSizeRange sizeRange;

	public FileSizeFilter(FileSizeRange range) {
		this.sizeRange = range;
		// Buckets touch without overlapping because the upper bound is exclusive: exactly
		// 1,000,000 bytes is MEDIUM, not SMALL; HUGE uses Long.MAX_VALUE as an open top.
		switch (range) {
		case SMALL:
			minSize = 0;
			maxSize = 1000000;
			break;
		case MEDIUM:
			minSize = 1000000;
			maxSize = 10000000;
			break;
		case BIG:
			minSize = 10000000;
			maxSize = 100000000;
			break;
		case VERY_LARGE:
			minSize = 100000000;
			maxSize = 1000000000;
			break;
		case HUGE:
			minSize = 1000000000;
			maxSize = Long.MAX_VALUE;
			break;
		default:
			minSize = 0;
			maxSize = Long.MAX_VALUE;
			break;
		}
	}

	@Override
	public final void appendClause(StringBuilder out) {
		final StringBuilder sql = new StringBuilder();
		sql.append("(");

		final String name = "contentSize";
		sql.append(name).append(">=").append(" ").append(minSize).append(" AND ").append(name).append("<").append(maxSize);

		sql.append(")");
		out.append(sql.toString());
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final String getLabel(Context context) {
		return sizeRange.getLabel(context);
	}

}
