/*
 * Always-enabled clause that excludes the web device folder row by comparing the parent joined to
 * the name with a slash against a fixed path; setEnabled does nothing.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.database.DatabaseUtils;

import com.telteno.mobile.sync.cache.SqlClause;

final class WebDeviceFolderFilter implements SqlClause {

	private static final String WEB_DEVICE_PATH = "/me/files/devices/Web";

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final void setEnabled(final boolean enable) {
		/*
		 * intentionally empty
		 */
	}

	@Override
	public final void appendClause(final StringBuilder builder) {
		// A row with parent /me/files/devices and name Web builds /me/files/devices/Web and is
		// excluded.
		builder.append("parent").append("||'/'||").append("name")
				.append("<>").append(DatabaseUtils.sqlEscapeString(WEB_DEVICE_PATH));
	}

	@Override
	public final String getLabel(final Context context) {
		return context.getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE);
	}
}
