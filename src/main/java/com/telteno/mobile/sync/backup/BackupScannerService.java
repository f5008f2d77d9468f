/*
 * Runs queued scanner jobs one after another and broadcasts scan FINISHED when the queue runs out
 * or is absent. Each incoming intent is handed to BackupScannerIntentTask, posted to the thread
 * running onStartCommand. Jobs continue the chain by calling fetchNext or onFetchComplete, which
 * both start the next job. The current job is held in a static field, and stopAllScanners stops
 * it, drops the queue and stops the service without broadcasting.
 */
package com.telteno.mobile.sync.backup;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telteno.mobile.sync.backup.contacts.ContactBackupScanner;
import com.telteno.mobile.sync.backup.sms.SmsScanController;
import com.telteno.mobile.sync.notification.NotificationFactory;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.util.Logger;

import java.util.Queue;

import junit.framework.Assert;

public class BackupScannerService extends Service implements
    FetchCallback {

  /**
   * Static, so callers read it through getScanTracker without a service instance; finishScan marks
   * it cancelled whenever scanning ends, including a normal finish.
   */
  private static final ProgressTracker scanTracker = new ProgressTracker();

  public static final String startAction = BackupScannerService.class.getName() + "_START";
  public static final String cancelAction = BackupScannerService.class.getName() + "_CANCEL";
  private static BackupJob currentScanner;

  /**
   * Holds BackupJob instances, cast on poll; null makes startNextScanner finish at once.
   */
  Queue scannerQueue;

  public static ProgressTracker getScanTracker() {
    return scanTracker;
  }

  @Override
  public IBinder onBind(final Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // With START_NOT_STICKY the system does not restart this service with a null intent, but any
    // explicit null intent fails this assertion.
    Assert.assertNotNull(intent);
    final String action = intent.getAction();
    Logger.logDebug("BackupScannerService", "onStartCommand, action: " + action);

    // run intent handling on ui thread
    final Handler handler = new Handler();
    final Runnable handleIntent = new BackupScannerIntentTask(this, intent);
    handler.post(handleIntent);

    Logger.logDebug("BackupScannerService", "onStartCommand, done.");
    return START_NOT_STICKY;
  }

  final void startNextScanner() {

    // Jobs whose isRunning is false are logged and dropped; the first returning true is started.
    // For example, queue [A false, B true] drops A and starts B; if every job returns false, the
    // queue drains and finishScan runs.
    do {
      Logger.logDebug("BackupScannerService", "startNextScanner");

      if (scannerQueue == null) {
        finishScan();
        return;
      }

      currentScanner = (BackupJob) scannerQueue.poll();
      if (currentScanner == null) {
        Logger.logDebug("BackupScannerService", "No scanners in queue.");
        finishScan();
        return;
      }

      if (currentScanner.isRunning()) {
        break;
      }

      Logger.logDebug("BackupScannerService",
          "Scan not needed for " + currentScanner.getClass().getSimpleName());

    } while (true);

    Logger.logDebug("BackupScannerService",
        "Starting " + currentScanner.getClass().getSimpleName());

    // No scanning notification for the SMS and contact scanners
    if (!((currentScanner instanceof SmsScanController) || (currentScanner instanceof ContactBackupScanner))) {
      NotificationFactory.showScanningNotification(this);
    }

    // Passing this as the callback is what lets the job trigger the next one.
    currentScanner.start(getApplicationContext(), this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    stopAllScanners();
  }

  /**
   * Called from onDestroy; unlike finishScan it sends no FINISHED broadcast, so the controller's
   * receiver does not resume a backup on this path.
   */
  final void stopAllScanners() {

    if (currentScanner != null) {
      currentScanner.stop();
      currentScanner = null;
    }
    scannerQueue = null;
    this.stopSelf();
  }

  @Override
  public final void fetchNext() {
    startNextScanner();
  }

  @Override
  public final void onFetchComplete() {
    startNextScanner();
  }

  private void finishScan() {
    // The FINISHED broadcast is what BackupController's receiver waits for to clear pending flags
    // and resume the backup.
    scanTracker.setCancelled();

    scannerQueue = null;
    sendBroadcast(new Intent("com.telteno.mobile.sync.scan.FINISHED"));
    this.stopSelf();
  }

  @Override
  public void sendBroadcast(Intent intent) {
    // Sent through the application context, the same context on which BackupController registers
    // its receiver.
    getApplicationContext().sendBroadcast(intent);
  }
}
