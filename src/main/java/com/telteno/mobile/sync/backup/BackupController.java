/*
 * Drives backup by sending action intents to BackupService and BackupScannerService. It picks the
 * action from the static paused and running flags of BackupService and from readiness checks in
 * ClientPreferences. startBackup resumes a paused backup, starts a scan when nothing is running,
 * or asks a running backup to refresh its progress. While registered, the nested receiver listens
 * for scan and upload broadcasts, clears per-type pending flags when the local databases report
 * nothing left, resumes the backup and sends SMS or contact timestamps through the
 * DeviceFolderMetadataUpdater.
 */
package com.telteno.mobile.sync.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.backend.fsio.devices.DeviceFolderMetadataUpdater;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.contacts.ContactBackupDb;
import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.backup.sms.SmsBackupDatabase;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * 
 * Controller class for managing start of backup sequences and related events.
 * 
 */
public final class BackupController {
  /**
   * Created with no arguments, so it is bound to the Looper of the thread that builds the
   * controller; restartBackup posts its delayed restart to that thread.
   */
  private final Handler handler = new Handler();
  /**
   * Package-private so the nested receiver can reach it; the receiver asserts it is non-null
   * before every metadata update.
   */
  final DeviceFolderMetadataUpdater backupClient;
  /**
   * Null while unregistered; register uses it to skip a second registration.
   */
  private BroadcastReceiver receiver;
  /**
   * Both intents are reused across calls; each method sets the action right before startService,
   * replacing whatever action an earlier call left.
   */
  private final Intent backupIntent;
  private final Intent scannerIntent;

  public BackupController(final Context context, final DeviceFolderMetadataUpdater backupClient) {
    backupIntent = new Intent(context, BackupService.class);
    scannerIntent = new Intent(context, BackupScannerService.class);
    this.backupClient = backupClient;
  }

  /**
   * Asks BackupService to resume only when canStartBackup passes: not running, quota not exceeded,
   * online, fully writable, and at least one file, SMS or contact pending; otherwise nothing
   * happens and nothing is logged.
   */
  public final void resumeBackup(final Context context) {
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
    // Readiness needs the initial sync done, the device ready for upload and a non-empty token; if
    // any check fails, a warning is logged and neither service is contacted.
    if (!(ClientPreferences.isInitialSyncCompleted() && ClientPreferences.isDeviceReadyForUpload() && ClientPreferences
        .getOneIdToken(context).length() > 0)) {
      Logger.logWarn("BackupController", "Application is not ready to backup, skipping");
      return;
    }
    // A paused backup takes priority and goes through resumeBackup, which re-checks canStartBackup
    // and can still decline.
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
    // The pause intent is sent only while BackupService reports running; otherwise the call does
    // nothing.
    if (BackupService.isRunning()) {
      Logger.logDebug("BackupController", "pauseBackup");
      backupIntent.setAction(BackupService.pauseAction);
      context.startService(backupIntent);
    }
  }

  public final void cancelBackup(final Context context) {
    Logger.logDebug("BackupController", "cancelBackup");
    // Both cancel intents are sent unconditionally, so startService may create a service only to
    // process the cancel.
    backupIntent.setAction(BackupService.cancelAction);
    context.startService(backupIntent);
    scannerIntent.setAction(BackupScannerService.cancelAction);
    context.startService(scannerIntent);
  }

  public final void restartBackup(final Context context) {
    cancelBackup(context);
    // Clearing pending callbacks first makes repeated restarts within 2000 ms collapse into one
    // delayed BackupStarter, posted after the cancel intents have been sent.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new BackupStarter(this, context), 2000L);
  }

  public final void register(final SyncApplication app) {
    // Must be paired with unregister on the same application; unregister before register fails
    // because the receiver is still null. A second register while registered does nothing.
    if (receiver != null) {
      return;
    }
    // One receiver covers four actions: scan finished, backup finished, contact success and
    // message success, all sent by the services in this package through the application context.
    receiver = new BackupBroadcastReceived(this);
    IntentFilter filter = new IntentFilter("com.telteno.mobile.sync.scan.FINISHED");
    filter.addAction("com.telteno.mobile.sync.backup.FINISHED");
    filter.addAction("com.telteno.mobile.sync.backup.contact.SUCCESS");
    filter.addAction("com.telteno.mobile.sync.backup.message.SUCCESS");

    app.registerReceiver(receiver, filter);
  }

  public final void unregister(final SyncApplication app) {
    // Clearing the field lets a later register create and register a fresh receiver.
    app.unregisterReceiver(receiver);
    receiver = null;
  }

  /**
   * Receives broadcast event from the backup scanner once it finishes the scan update backup
   * metadata at file storage and resets backup flags if scan has no new records
   * 
   */
  public static class BackupBroadcastReceived
    extends BroadcastReceiver
  {

    /**
     * Kept so onReceive can call resumeBackup and reach backupClient.
     */
    final BackupController controller;

    public BackupBroadcastReceived(BackupController controller)
    {
      super();
      this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals("com.telteno.mobile.sync.scan.FINISHED"))
      {
        Logger.logDebug("BackupController", "Scanner finished");
        // After a scan, each type whose database reports zero pending rows has its pending flag
        // cleared, so queueNextUploads skips it; images and videos share one file count and are
        // cleared together.
        if (SmsBackupDatabase.countSmsNeedingSync() == 0L)
          ClientPreferences.setBackupPendingForFileType(ContentType.SMS, false);
        if (ContactBackupDb.countPendingSync() == 0L)
          ClientPreferences.setBackupPendingForFileType(ContentType.CONTACTS, false);
        if (BackupDatabase.getCountOfFilesNeedingBackup() == 0L)
        {
          ClientPreferences.setBackupPendingForFileType(ContentType.MEDIA_IMAGE, false);
          ClientPreferences.setBackupPendingForFileType(ContentType.MEDIA_VIDEO, false);
        }
        // The resume comes after the flags are updated, so canStartBackup and queueNextUploads see
        // the new state.
        controller.resumeBackup(context);
        // With contact auto upload on, only a contacts timestamp can be sent, because smsChanged
        // is fixed false here; for example, countPendingSync of 0 gives
        // updateMetadata(versionName, null, DateUtils.now()).
        if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS))
        {
          boolean smsChanged = false;
          boolean contactsChanged = ContactBackupDb.countPendingSync() == 0L;
          String sms = null;
          if(smsChanged){
            sms=DateUtils.now();
          }
          String contacts = null;
          if(contactsChanged){
            contacts= DateUtils.now();
          }
          if (sms != null || contacts != null)
          {
            Assert.assertNotNull(controller.backupClient);
            controller.backupClient.updateMetadata(SyncApplication.getVersionName(), sms, contacts);
          }
        }
        // The same for SMS: a timestamp goes out only when no SMS needs sync, with contacts null;
        // when both auto uploads are on, two separate updateMetadata calls can follow one scan.
        if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS))
        {
          boolean smsChanged = SmsBackupDatabase.countSmsNeedingSync() == 0L;
          boolean contactsChanged = false;
          String sms = null;
          if(smsChanged){
            sms=DateUtils.now();
          }
          String contacts = null;
          if(contactsChanged){
            contacts= DateUtils.now();
          }
          if (sms != null || contacts != null)
          {
            Assert.assertNotNull(controller.backupClient);
            controller.backupClient.updateMetadata(SyncApplication.getVersionName(), sms, contacts);
          }
        }
      } else
      if (intent.getAction().equals("com.telteno.mobile.sync.backup.FINISHED"))
      {
        // A backup FINISHED broadcast, with or without the FAILED extra, leads to no action in
        // this receiver.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("com.telteno.mobile.sync.backup.extra.FAILED"));
      } else
      if (intent.getAction().equals("com.telteno.mobile.sync.backup.contact.SUCCESS"))
      {
        // updates backup metadata
        boolean smsChanged = false;
        // A contact upload success always sends a contacts timestamp with a null SMS value.
        boolean contactsChanged = true;
        String sms = null;
        if(smsChanged){
          sms=DateUtils.now();
        }
        String contacts = null;
        if(contactsChanged){
          contacts= DateUtils.now();
        }
        if (sms != null || contacts != null)
        {
          Assert.assertNotNull(controller.backupClient);
          controller.backupClient.updateMetadata(SyncApplication.getVersionName(), sms, contacts);
        }
      } else
      //updates backup metadata
      if (intent.getAction().equals("com.telteno.mobile.sync.backup.message.SUCCESS"))
      {
        // A message upload success always sends an SMS timestamp with a null contacts value.
        boolean smsChanged = true;
        boolean contactsChanged = false;
        String sms = null;
        if(smsChanged){
          sms=DateUtils.now();
        }
        String contacts = null;
        if(contactsChanged){
          contacts= DateUtils.now();
        }
        if (sms != null || contacts != null)
        {
          Assert.assertNotNull(controller.backupClient);
          controller.backupClient.updateMetadata(SyncApplication.getVersionName(), sms, contacts);
        }
      }
    }
  }
}
