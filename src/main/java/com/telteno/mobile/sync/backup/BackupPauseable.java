/*
 * PlaybackControl adapter over the application's backup controller. start pauses the backup,
 * release resumes it subject to the wifi-only preference, and isRunning reports whether backup may
 * run at all. Each call fetches the application context afresh, so the class holds no state of its
 * own.
 */
package com.telteno.mobile.sync.backup;

import static com.telteno.mobile.sync.util.Logger.logDebug;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.fullscreen.StreamingState;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.PlaybackControl;

public final class BackupPauseable implements PlaybackControl {

	/* 
	 * Pause the backup. 
	 */
	@Override
	public final void start() {
		Logger.logDebug("BackupServicePauseableImpl", "Pause called.");
		// The static application context is cast via getApplicationContext to SyncApplication to
		// reach the shared backup controller.
		Context ctx = SyncApplication.getAppContext();
		((SyncApplication) ctx.getApplicationContext()).getBackupController().pauseBackup(ctx);
	}

	/*
	 * Start or resume backup
	 */
	@Override
	public final void release() {
		logDebug("BackupServicePauseableImpl", "Resume called.");
		Context ctx = SyncApplication.getAppContext();
		// With wifi-only on, the method returns without starting when there is no active network
		// or the active one is neither Wi-Fi nor WiMAX. On a mobile network, for example, backup
		// stays paused.
		if (ClientPreferences.isWifiOnly()) {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info == null) {
				logDebug("BackupServicePauseableImpl", "resumeAutomaticBackup - network info is null");
				return;
			}
			if (info.getType() != ConnectivityManager.TYPE_WIFI && info.getType() != ConnectivityManager.TYPE_WIMAX) {
				logDebug("BackupServicePauseableImpl", "resumeAutomaticBackup - wifi only");
				return;
			}
		}
		((SyncApplication) ctx.getApplicationContext()).getBackupController().startBackup(ctx);
	}

	@Override
	public final boolean isRunning() {
		// Starts true and is cleared by the first blocking condition found. The checks run in
		// order: offline, streaming, either in-progress flag on the application, then storage not
		// fully writable.
		boolean canExecute = true;
		SyncApplication app = (SyncApplication) SyncApplication.getAppContext();

		if (OfflineState.isOffline()) {
			canExecute = false;
			Logger.logDebug("BackupServicePauseableImpl", "Can't execute - offline.");
		} else if (StreamingState.getInstance().isStreaming()) {
			canExecute = false;
			logDebug("BackupServicePauseableImpl", "Can't execute - streaming.");
		} else if (app.isBackupInProgress()) {
			canExecute = false;
			logDebug("BackupServicePauseableImpl", "Can't execute - sms restore ongoing.");
		} else if (app.isMessageBackupRunning()) {
			canExecute = false;
			logDebug("BackupServicePauseableImpl", "Can't execute - contact restore ongoing.");
		} else if (!WriteAccessManager.isFullyWritable()) {
			canExecute = false;
			logDebug("BackupServicePauseableImpl", "Can't execute - read only mode.");
		}
		return canExecute;

	}

}
