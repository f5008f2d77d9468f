/*
 * Supplies a FileTransfer through its single getter.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.sync.filetransfer.FileTransfer;

public interface TransferProvider {

	public FileTransfer getTransfer();
}
