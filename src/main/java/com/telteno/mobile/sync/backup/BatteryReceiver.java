/*
 * Battery broadcast receiver that pauses the backup service when charge falls below 10% while not
 * charging, and resumes it once that no longer holds. The last verdict is kept in batteryOk.
 */
package com.telteno.mobile.sync.backup;

import static com.telteno.mobile.sync.util.Logger.logDebug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver extends BroadcastReceiver {
	final BackupService service;
	private boolean batteryOk;

	private BatteryReceiver(BackupService service) {
		super();
		this.batteryOk = true;

		this.service = service;
	}

	BatteryReceiver(BackupService service, byte unused) {
		this(service);
	}

	public final boolean getBatteryOk() {
		return this.batteryOk;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int currentLevel = intent.getIntExtra("level", -1);
			int maxLevel = intent.getIntExtra("scale", -1);
			// Charge is a fraction: level 5 of scale 100 gives 0.05, which pauses unless charging.
			// Missing extras give -1/-1, which is 1.0 and counts as fine.
			float level = ((float) currentLevel) / ((float) maxLevel);
			int status = intent.getIntExtra("status", -1);
			// status 2 means the battery is charging
			if (level < 0.1f && status != 2) {
				this.batteryOk = false;
				logDebug("BackupService", "pause due to battery level");
				this.service.pauseBackupService();
			} else {
				this.batteryOk = true;
				if (BackupService.paused) {
					logDebug("BackupService", "resume due to battery level");
					this.service.resumeBackupService();
				}
			}
		}
	}
}
