/*
 * Turns folder search text into an SQL condition matching files whose album, artist or name
 * contains the text, plus device folders whose device name contains it. setFolderName also checks
 * whether the text is part of a localized special folder name (photos, videos, uploads) and, if
 * so, keeps that folder's fixed name, which appendClause adds as extra alternatives. setFolderName
 * therefore has to run before appendClause, and the filter is enabled only for non-empty text.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.database.DatabaseUtils;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.cache.SelectableItem;
import com.telteno.mobile.sync.util.ActivityHelper;

import java.util.Locale;

public final class FolderNameFilter extends SelectableItem {

	/**
	 * Raw search text; null or empty disables the filter.
	 */
	private String folderName;

	/**
	 * Fixed name of the special folder the search text points to, or null when it points to none.
	 */
	private String matchedFolder;

	public final void setFolderName(String folderName) {
		this.folderName = folderName;
		final Locale locale = SyncApplication.getResourceLocale();
		final Context context = SyncApplication.getAppContext();
		final String photo = context.getString(R.string.FOLDER_NAME_FOR_PHOTOS).toLowerCase(locale);
		final String video = context.getString(R.string.FOLDER_NAME_FOR_VIDEOS).toLowerCase(locale);
		final String uploaded = context.getString(R.string.FOLDER_NAME_FOR_UPLOADS).toLowerCase(locale);
		if (folderName != null) {
			final String name = folderName.toLowerCase(locale);
			// Matching is by substring, so partial input works: e.g. "vid" maps to "Videos" when
			// it is contained in the localized videos name.
			if (photo.contains(name) || video.contains(name) || uploaded.contains(name)) {
				// Map the search text onto the stored name of the matching special folder
				final Context appContext = SyncApplication.getAppContext();
				final Locale appLocale = SyncApplication.getResourceLocale();
				final String localizedPhotos = appContext.getString(R.string.FOLDER_NAME_FOR_PHOTOS).toLowerCase(appLocale);
				final String defaultPhotos = ActivityHelper.getImageBackupFolderName().toLowerCase(appLocale);
				final String localizedVideos = appContext.getString(R.string.FOLDER_NAME_FOR_VIDEOS).toLowerCase(appLocale);
				final String localizedUploads = appContext.getString(R.string.FOLDER_NAME_FOR_UPLOADS).toLowerCase(appLocale);
				final String defaultVideos = "Videos".toLowerCase(appLocale);
				final String defaultUploads = "Uploads".toLowerCase(appLocale);
				final String searched = folderName.toLowerCase(appLocale);
				// Photos are tested before videos and uploads, so text contained in several names
				// maps to the first; the default names are accepted alongside the localized ones.
				if (localizedPhotos.contains(searched) || defaultPhotos.contains(searched)) {
					matchedFolder = ActivityHelper.getImageBackupFolderName();
				} else if (localizedVideos.contains(searched) || defaultVideos.contains(searched)) {
					matchedFolder = "Videos";
				} else if (localizedUploads.contains(searched) || defaultUploads.contains(searched)) {
					matchedFolder = "Uploads";
				} else {
					matchedFolder = null;
				}
			} else {
				matchedFolder = null;
			}
		}
	}

	@Override
	public final void appendClause(StringBuilder out) {
		final StringBuilder sql = new StringBuilder();
		final String name = folderName;
		// sqlEscapeString doubles single quotes and wraps the result in quotes; the outer quotes
		// are cut off so the text fits inside a LIKE '%...%' pattern, e.g. O'Neil becomes O''Neil.
		final String escaped = DatabaseUtils.sqlEscapeString(name);
		final String escapedWithoutQuotes = escaped.substring(1, escaped.length() - 1);

		// Exclude the Web node that sits directly under the devices folder.
		sql.append("(");
		sql.append("name");
		sql.append(" != '");
		sql.append("Web");
		sql.append("'");
		sql.append(" OR ");
		sql.append("parent");
		sql.append(" != '");
		sql.append("/me/files/devices");
		sql.append("'");
		sql.append(")");
		sql.append(" AND ");

		sql.append("((");

		// This extra parenthesis is closed at the end of the special-folder branch, so the text
		// matches and the folder match form one OR group; without a match the parentheses still
		// balance.
		if (matchedFolder != null) {
			sql.append("(");
		}

		sql.append("album");
		sql.append(" LIKE '%");
		sql.append(escapedWithoutQuotes);
		sql.append("%'");
		sql.append(" OR ");
		sql.append("artist");
		sql.append(" LIKE '%");
		sql.append(escapedWithoutQuotes);
		sql.append("%'");
		sql.append(" OR ");
		sql.append("name");
		sql.append(" LIKE '%");
		sql.append(escapedWithoutQuotes);
		sql.append("%'");

		if (matchedFolder != null) {
			// Also match the special folder itself directly below a device, but not its subfolders.
			sql.append(" OR ");
			sql.append("(");
			sql.append("name");
			sql.append(" LIKE '%");
			sql.append(matchedFolder);
			sql.append("%'");
			sql.append(" AND (");
			sql.append("contentType");
			sql.append(" = ");
			sql.append(ContentType.FOLDER.getValue());
			sql.append(" AND ");
			sql.append("parent");
			sql.append(" NOT LIKE '");
			sql.append("/files/devices/%/Uploads'");
			sql.append(" AND ");
			sql.append("parent");
			sql.append(" NOT LIKE '");
			sql.append("/files/devices/Web')");
			sql.append(" AND ");
			// Counts slashes in parent: exactly three means the folder sits one level below a
			// device, e.g. "/files/devices/phone" has three.
			sql.append("(SELECT LENGTH(parent) - LENGTH(REPLACE(parent, '/', '')) = 3)))");
		}

		sql.append(")");

		// Also match device folders by their device name.
		sql.append(" OR ");
		sql.append("(");
		sql.append("deviceDatafolder");
		// || is SQLite string concatenation, so deviceDatafolder must equal "devices/" followed by
		// the row's own name, e.g. name phone with deviceDatafolder devices/phone.
		sql.append(" = 'devices/' ||");
		sql.append("name");
		sql.append(" AND ");
		sql.append("(");
		sql.append("deviceName");
		sql.append(" LIKE '%");
		sql.append(escapedWithoutQuotes);
		sql.append("%'");
		// A matched special folder also matches devices whose device name contains that folder
		// name.
		if (matchedFolder != null) {
			sql.append(" OR ");
			sql.append("deviceName");
			sql.append(" LIKE '%");
			sql.append(matchedFolder);
			sql.append("%'");
		}
		sql.append(")))");

		out.append(sql.toString());
	}

	@Override
	public final boolean isEnabled() {
		return folderName != null && folderName.length() >= 1L;
	}

	@Override
	public final String getLabel(Context context) {
		return "";
	}

}
