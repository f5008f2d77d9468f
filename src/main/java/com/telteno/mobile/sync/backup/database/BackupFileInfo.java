/*
 * Describes one file queued for backup: local and remote paths, type, modification time, size,
 * checksum and upload id. setChecksum lets isBackedUp and addScannedFiles store a fresh MD5 on the
 * item.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;

/**
 * Data of a file to be backed up
 */
public interface BackupFileInfo extends TransferProvider
{
	/* *****************************************************************************
	 * INTERFACE
	 ***************************************************************************** */

	public String getChecksum();
	public void setChecksum(String pChecksum);
	public String getLocalPath();
	public String getBackupPath();
	public ContentType getFileType();
	public String getLastModified();
	public long getSize();
	public String getUploadId();
}
