/*
 * Receives refreshed account transfer stats for the cloud status view. When online with a non-zero
 * total, it updates the purchase state, quota-exceeded flag, stored quota and disk space. When
 * offline, it shows the offline state instead.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

final class StatusQuotaCallback implements AccountInfoListener {

	final StatusQuotaRunnable task;

	StatusQuotaCallback(StatusQuotaRunnable task) {
		this.task = task;
	}

	@Override
	public final void onAccountInfoUpdated(TransferStats stats) {
		
		if( ! OfflineState.isOffline()) {
			// Null stats or a zero total are ignored, leaving the stored quota unchanged.
			if (stats != null && stats.getTotalBytes() > 0) {

				task.view.setPurchaseCompleted(stats);
				int percent = stats.getProgressPercent();
				
				// this point will check whether we can still backup more stuff
				if((stats.getTotalBytes() - stats.getBytesDone()) > ClientPreferences.getQuotaInfo().getTotalBytes() - ClientPreferences.getQuotaInfo().getBytesDone()){
					BackupService.setQuotaExceeded(false);
				}				
				
				task.view.invalidate();
				ClientPreferences.setQuotaStats(stats);

				Logger.logDebug("StatusCloudView", "Quota % retrieved: " + percent);

				task.view.updateDiskSpace();
			}
			
		} else {
			task.view.showOfflineState();			
		}
		
		// The view is invalidated on every path, including ignored stats.
		task.view.invalidate();
	}
}
