/*
 * Receives the started observers, keyed by target, once registration completes.
 */
package com.telteno.mobile.sync.backup.database;

import java.util.HashMap;

public interface RegistrationCallback {
	public void onObserversReady(HashMap<BackupTarget, BackupFolderObserver> folderObservers);
}
