/*
 * Narrows rows by one status option (trashed, shared, starred or kept offline) by appending a
 * matching SQL condition, and supplies the matching label. The default ALL option appends nothing
 * and has an empty label.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.sync.cache.SelectableItem;

public final class StatusFilter extends SelectableItem {

	private StatusFilterOption option = StatusFilterOption.FILTER_OPTION_ALL;

	@Override
	public final void appendClause(StringBuilder out) {
		final StringBuilder sql = new StringBuilder();

		switch (option) {
		case FILTER_OPTION_TRASHED:
			sql.append("tags").append(" LIKE '%").append("***REMOVED***").append("%'");
			break;
		// Shared means shareCodes holds something other than null, an empty JSON object or the
		// single-code list ["0"].
		case FILTER_OPTION_SHARED:
			sql.append("shareCodes").append(" IS NOT NULL AND ").append("shareCodes")
					.append(" <> '{}' AND ").append("shareCodes")
					.append(" IS NOT '[\"0\"]'");
			break;
		case FILTER_OPTION_STARRED:
			// Starred is found by text search for the exact JSON pair "starred":"true" inside
			// userMetadata, so other spacing or quoting in the stored JSON would not match.
			sql.append("userMetadata").append(" LIKE '%").append("\"starred\":\"true\"").append("%'");
			break;
		case FILTER_OPTION_OFFLINE:
			// Any nonzero offline state counts as kept offline.
			sql.append("offlinestate != 0");
			break;
		default:
			break;
		}
		out.append(sql.toString());
	}

	@Override
	public final String getLabel(Context context) {
		String label;
		switch (option) {
		case FILTER_OPTION_STARRED:
			label = context.getString(R.string.FILTERS_SELECT_FAVORITES_TITLE);
			break;
		case FILTER_OPTION_SHARED:
			label = context.getString(R.string.FILTERS_SELECT_SHARED_TITLE);
			break;
		case FILTER_OPTION_TRASHED:
			label = context.getString(R.string.ACCOUNT_DETAILS_FILES_IN_TRASH);
			break;
		case FILTER_OPTION_OFFLINE:
			label = context.getString(R.string.FILTERS_SELECT_LOCALS_TITLE);
			break;
		default:
			label = "";
			break;
		}
		return label;
	}

}
