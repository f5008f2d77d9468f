/*
 * Self-rescheduling poll: while the backup service runs, it refreshes the view's progress and
 * posts itself again after 5000 ms. Once the service stops, it removes the progress text, stops
 * flipping and clears pollingScheduled.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.backup.BackupService;

final class StatusCloudPoller implements Runnable {
    final StatusCloudView cloudView;

    StatusCloudPoller(StatusCloudView view) {
        this.cloudView = view;
    }

    @Override
    public final void run() {
        if (BackupService.isRunning()) {
            this.cloudView.updateBackupProgress();
            this.cloudView.handler.postDelayed(this, 5000L);
            return;
        }
        this.cloudView.textFlipper.removeView(this.cloudView.backupProgressText);
        this.cloudView.textFlipper.stopFlipping();
        this.cloudView.pollingScheduled = false;
    }
}
