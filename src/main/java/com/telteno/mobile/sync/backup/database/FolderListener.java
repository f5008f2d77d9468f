/*
 * Interface with no methods; BackupFolderObserver holds an optional instance of it.
 */
package com.telteno.mobile.sync.backup.database;

public interface FolderListener {
}
