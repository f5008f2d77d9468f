/*
 * Describes one backup root folder, its file-type filters and how a local file under it maps to a
 * remote path.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.io.File;

public final class BackupTarget {

	private final String rootPath;
	private final FileTypeRules filters;
	private boolean useExtensionTag;

	public final String getRootPath() {
		return rootPath;
	}

	public BackupTarget(String rootPath) {
		this.rootPath = rootPath;
		this.filters = new FileTypeRules();
		this.useExtensionTag = false;
	}

	/**
	 * Precondition: file must lie under rootPath, since the suffix is cut at rootPath's length.
	 * Example: root /s/DCIM, file /s/DCIM/Cam/a.jpg, image category, data folder "Backup" gives
	 * /Backup/<image folder>/DCIM/Cam/a.jpg. With the extension tag set, "DCIM" becomes "DCIM
	 * (ext)".
	 */
	public final String buildRemotePath(File file, ContentType category) {

		final StringBuilder path = new StringBuilder();

		if (category == ContentType.MEDIA_IMAGE) {
			path.append(ActivityHelper.getImageBackupFolderName());
			path.append("/");
		} else if (category == ContentType.MEDIA_VIDEO) {
			path.append("Videos");
			path.append("/");
		}

		// Only the last segment of the root is kept, so two roots with the same folder name map to
		// the same remote folder.
		final String[] pathChain = rootPath.split("/");
		String rooFolder = pathChain[pathChain.length - 1];
		if (useExtensionTag) rooFolder += " (ext)";
		path.append(rooFolder);
		path.append(file.getPath().substring(rootPath.length()));

		String dataFolder = ClientPreferences.getDeviceDataFolder();
    // Adds a leading slash to the data folder if it lacks one, so every result is absolute.
    if (!dataFolder.startsWith("/")) dataFolder = "/" + dataFolder;
    path.insert(0, dataFolder + "/");

		return path.toString();
	}

	public final boolean getUseExtensionTag() {
		return useExtensionTag;
	}

	public final void setUseExtensionTag(boolean useExtensionTag) {
		this.useExtensionTag = useExtensionTag;
	}

	/**
	 * Filtering and typing look at the file name only, through FileTypeRules.
	 */
	public final boolean matchesFilter(File file) {
		final String fileName = file.getName();
		return filters.accepts(fileName);
	}

	public final ContentType getFileType(File file) {
		final String fileName = file.getName();
		return filters.classify(fileName);
	}

	public final void addFilter(ContentType fileType) {
		filters.addRule(fileType);
	}
}
