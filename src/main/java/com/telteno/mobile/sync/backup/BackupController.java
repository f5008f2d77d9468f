package com.telteno.mobile.sync.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.telteno.mobile.backend.fsio.devices.DeviceFolderMetadataUpdater;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

/**
 * 
 * Controller class for managing start of backup sequences and related events.
 * 
 */
public final class BackupController {
  /**
   * Created on the constructing thread's looper, so delayed restarts run on that thread.
   */
  private final Handler handler = new Handler();
  final DeviceFolderMetadataUpdater backupClient;
  private BroadcastReceiver receiver;
  private final Intent backupIntent;
  private final Intent scannerIntent;

  public BackupController(final Context context, final DeviceFolderMetadataUpdater backupClient) {
    backupIntent = new Intent(context, BackupService.class);
    scannerIntent = new Intent(context, BackupScannerService.class);
    this.backupClient = backupClient;
  }

  /**
   * Only starts the service when canStartBackup allows it: nothing running, quota not exceeded,
   * online, writable, and at least one file, SMS or contact waiting.
   */
  final void resumeBackup(final Context context) {
    if (BackupService.canStartBackup()) {
      backupIntent.setAction(BackupService.resumeAction);
      context.startService(backupIntent);
    }
  }

  /**
   * Starts the backup flow if all conditions for backup flow are met
   * 
   * @param context
   *          The context to start from
   */
  public final void startBackup(final Context context) {
    Logger.logDebug("BackupController", "startBackup");
    // Backup is skipped unless initial sync is done, the device is ready for upload and a
    // non-empty token is stored.
    if (!(ClientPreferences.isInitialSyncCompleted() && ClientPreferences.isDeviceReadyForUpload() && ClientPreferences
        .getOneIdToken(context).length() > 0)) {
      Logger.logWarn("BackupController", "Application is not ready to backup, skipping");
      return;
    }
    // A paused backup is resumed instead of rescanning; a fresh scan starts only when no backup is
    // running; a running backup only gets an update request.
    if (BackupService.isPausedFlag()) {
      resumeBackup(context);
    } else if (!BackupService.isRunning()) {
      Logger.logDebug("BackupController", "startScan");
      scannerIntent.setAction(BackupScannerService.startAction);
      context.startService(scannerIntent);
    } else if (BackupService.isRunning()) {
      backupIntent.setAction(BackupService.updateAction);
      context.startService(backupIntent);
    }
  }

  /**
   * Pauses backup if it is running
   * 
   * @param context
   *          The context to start from
   */
  public final void pauseBackup(final Context context) {
    if (BackupService.isRunning()) {
      Logger.logDebug("BackupController", "pauseBackup");
      backupIntent.setAction(BackupService.pauseAction);
      context.startService(backupIntent);
    }
  }

  /**
   * Cancels both the upload service and the scanner, so neither keeps working after the other
   * stops.
   */
  public final void cancelBackup(final Context context) {
    Logger.logDebug("BackupController", "cancelBackup");
    backupIntent.setAction(BackupService.cancelAction);
    context.startService(backupIntent);
    scannerIntent.setAction(BackupScannerService.cancelAction);
    context.startService(scannerIntent);
  }

  /**
   * Any earlier pending restart is dropped first, so repeated calls within two seconds start only
   * one backup.
   */
  public final void restartBackup(final Context context) {
    cancelBackup(context);
    handler.removeCallbacksAndMessages(null);
    // The 2000 ms delay gives the cancel requests time to be handled before a new backup is
    // started.
    handler.postDelayed(new BackupStarter(this, context), 2000L);
  }

  public final void register(final SyncApplication app) {
    // Must be paired with unregister on the same application; unregister before register fails
    // because the receiver is still null.
    receiver = new BackupController$BackupBroadcastReceived(this);
    IntentFilter filter = new IntentFilter("com.telteno.mobile.sync.scan.FINISHED");
    filter.addAction("com.telteno.mobile.sync.backup.FINISHED");
    filter.addAction("com.telteno.mobile.sync.backup.contact.SUCCESS");
    filter.addAction("com.telteno.mobile.sync.backup.message.SUCCESS");

    app.registerReceiver(receiver, filter);
  }

  public final void unregister(final SyncApplication app) {
    app.unregisterReceiver(receiver);
  }
}
