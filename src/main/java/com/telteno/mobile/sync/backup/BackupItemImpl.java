package com.telteno.mobile.sync.backup;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.backup.database.BackupFileInfo;
import com.telteno.mobile.sync.filetransfer.BackupUploadTask;
import com.telteno.mobile.sync.filetransfer.FileTransfer;

/**
 * Describes one backup file, built with either a checksum and thumbnail or a size, and produces
 * its own upload transfer on request. Equality and hashing go by the id field alone.
 */
public final class BackupItemImpl implements BackupFileInfo {
	private final String id;
	private final String path;
	private final ContentType dataType;
	private final String mimeType;
	private String hash;
	private long size;
	private String thumbnail;

	private BackupItemImpl(String id, String path, ContentType dataType, String mimeType) {
		this.id = id;
		this.path = path;
		this.dataType = dataType;
		this.mimeType = mimeType;
		this.hash = null;
	}

	/**
	 * Leaves size at 0. The other public constructor leaves hash and thumbnail null, so each
	 * caller gets defaults for the fields it does not supply.
	 */
	public BackupItemImpl(String id, String path, ContentType dataType, String mimeType, String hash, String thumbnail) {
		this(id, path, dataType, mimeType);
		this.hash = hash;
		this.thumbnail = thumbnail;
	}

	public BackupItemImpl(String id, String path, ContentType dataType, String mimeType, long size) {
		this(id, path, dataType, mimeType);
		this.size = size;
	}

	@Override
	public final String getChecksum() {
		return this.hash;
	}

	@Override
	public final void setChecksum(String hash) {
		this.hash = hash;
	}

	@Override
	public final String getLocalPath() {
		return this.id;
	}

	@Override
	public final String getBackupPath() {
		return this.path;
	}

	@Override
	public final ContentType getFileType() {
		return this.dataType;
	}

	@Override
	public final String getLastModified() {
		return this.mimeType;
	}

	@Override
	public final boolean equals(Object other) {
		// Compares this id with the other object's getLocalPath, so this item can equal any
		// BackupFileInfo with the same value. A null id is never equal, not even to itself.
		boolean same = false;
		if (other instanceof BackupFileInfo) {
			String otherId = ((BackupFileInfo) other).getLocalPath();
			if (this.id != null) {
				same = this.id.equals(otherId);
			}
		}
		return same;
	}

	@Override
	public final int hashCode() {
		int hash;
		if (this.id != null) {
			hash = this.id.hashCode();
		} else {
			// Falls back to identity hashing when id is null, which matches equals treating such
			// objects as distinct.
			hash = super.hashCode();
		}
		return hash;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	@Override
	public final long getSize() {
		return this.size;
	}

	@Override
	public final FileTransfer getTransfer() {
		return BackupUploadTask.create(this);
	}

	@Override
	public final String getUploadId() {
		// An empty thumbnail string is reported as null, so callers only need a null check.
		return thumbnail != null && thumbnail.length() != 0 ? thumbnail : null;
	}

}
