/*
 * Uploads pending images, videos, SMS and contacts in batches, driven by resume, pause, cancel and
 * update intents and by transfer callbacks from FileTransferService. A resume with battery OK
 * either refreshes account info when the quota was exceeded or runs proceedBackup, which checks
 * preconditions and queues a batch through queueNextUploads. When onProgress reports no failures,
 * proceedBackup runs again, so batches chain until none is queued and finishBackup runs. The
 * static running, paused and quotaExceeded flags are read by BackupController and canStartBackup.
 * AccountInfoSync results clear the quota flag once enough space is free and resume paused tasks.
 */
package com.telteno.mobile.sync.backup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.sync.AccountInfoListener;
import com.telteno.mobile.sync.AccountInfoSync;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.backup.contacts.ContactAutoUploadTask;
import com.telteno.mobile.sync.backup.contacts.ContactBackupDb;
import com.telteno.mobile.sync.backup.contacts.ContactBackupTask;
import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.backup.database.TransferProvider;
import com.telteno.mobile.sync.backup.sms.SmsBackupDatabase;
import com.telteno.mobile.sync.backup.sms.SmsBackupTask;
import com.telteno.mobile.sync.backup.sms.SmsUploadTask;
import com.telteno.mobile.sync.filetransfer.FileTransfer;
import com.telteno.mobile.sync.filetransfer.FileTransferService;
import com.telteno.mobile.sync.notification.BackupProgress;
import com.telteno.mobile.sync.notification.NotificationFactory;
import com.telteno.mobile.sync.notification.NotificationPresenter;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.PlaybackAction;
import com.telteno.mobile.sync.util.TaskQueue;

import java.util.ArrayList;
import java.util.Collection;

public class BackupService extends FileTransferService implements
    AccountInfoListener {

  /**
   * Static progress shared by all callers; reset on cancel and on a fresh resume, only notified on
   * a resume from pause.
   */
  private static final BackupProgress backupTracker = new BackupProgress();
  
  public static final String resumeAction = BackupService.class.getName() + "_RESUME";
  public static final String pauseAction = BackupService.class.getName() + "_PAUSE";
  public static final String cancelAction = BackupService.class.getName() + "_CANCEL";
  public static final String updateAction = BackupService.class.getName() + "_UPDATE";

  /**
   * Set true in resumeBackupService and false in pauseBackupService and finishBackup.
   */
  private static boolean running = false;
  static boolean paused = false;
  private static boolean quotaExceeded = false;

  private AccountInfoSync uploadScheduler;
  private BatteryReceiver batteryReceiver;
  /**
   * Static byte count set by onStorageUpdate; only logged in onProgress and reset to 0 after each
   * transfer callback and after a batch starts.
   */
  private static long sBytesUploaded = 0;

  protected NotificationPresenter notifier;

  @Override
  public void sendBroadcast(final Intent intent) {
    final Context appContext = getApplicationContext();
    appContext.sendBroadcast(intent);
  }

  /**
   * Casts to FileTransfer, so any other object throws ClassCastException.
   */
  public final void onTaskReady(final Object task) {
    startTask((FileTransfer) task);
  }

  public static BackupProgress getBackupTracker() {
    return backupTracker;
  }

  public static boolean isQuotaExceeded() {
    return quotaExceeded;
  }

  public static void setQuotaExceeded(final boolean exceeded) {
    quotaExceeded = exceeded;
  }

  @Override
  public IBinder onBind(final Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {

    Logger.logDebug("BackupService", "onCreate");
    // An idle service created while the quota is exceeded refreshes account info at once;
    // startUploadScheduler builds its own scheduler because the field is still null here.
    if (!running && quotaExceeded) {
      startUploadScheduler();
    }

    // Resume intents consult this receiver's getBatteryOk; onDestroy unregisters it.
    batteryReceiver = new BatteryReceiver(this, (byte) 0);
    final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    registerReceiver(batteryReceiver, filter);

    // This service is the scheduler's listener, so onAccountInfoUpdated receives its results.
    uploadScheduler = new AccountInfoSync((
        (SyncApplication) getApplication()).getBackendApi(), 0L);
    uploadScheduler.addListener(this);
    Logger.logDebug("BackupService", "onCreate, done");
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    Logger.logDebug("BackupService", "onStartCommand"); 

    if (intent != null) {
      final String action = intent.getAction();
      if (action != null) {
        Logger.logDebug("BackupService", "action: " + action);
        if (pauseAction.equals(action)) {
          pauseBackupService();
        } else if (resumeAction.equals(action)) {

          // With low battery, a resume does nothing beyond the log; running and paused keep their
          // values.
          if(batteryReceiver.getBatteryOk()){
            // While the quota is exceeded, a resume only refreshes account info;
            // onAccountInfoUpdated resumes once space is free.
            if (quotaExceeded) {
              startUploadScheduler();
            } else {
              resumeBackupService();
            }
          }else{
            Logger.logDebug("BackupService", "Battery LOW. Skip backup");
          }
        } else if (cancelAction.equals(action)) {
          // Reset comes before setCancelled so the tracker ends in the cancelled state;
          // finishBackup then clears both flags and stops the service.
          backupTracker.reset();
          backupTracker.setCancelled();
          finishBackup();
        } else if (updateAction.equals(action)) {
          backupTracker.notifyListener();
        }
      } else {
        Logger.logWarn("BackupService", "action is null");
      }
    }
    
    Logger.logDebug("BackupService", "onStartCommand, done"); 
    // START_REDELIVER_INTENT makes the system redeliver the last intent if the process is killed,
    // so an action can be handled again after a restart.
    return START_REDELIVER_INTENT;   
  }

  private void finishBackup() {
    Logger.logDebug("BackupService", "doFinish, sPaused: " + paused);
    uploadManager.cancelAll();
    backupTracker.setCompleted();
    stopSelf();
    running = false;
    paused = false;
  }

  final void pauseBackupService() {
    Logger.logDebug("BackupService", "doPause, sPaused: " + paused);

    // Uploads are cancelled only when a transfer is current; paused=true then makes startTask hold
    // later tasks unstarted.
    if (uploadManager != null && uploadManager.getCurrent() != null) {
      Logger.logDebug("BackupService", "doPause, cancelAll");
      uploadManager.cancelAll();
    }

    backupTracker.setPaused();

    paused = true;
    running = false;
  }

  final void resumeBackupService() {
    Logger.logDebug("BackupService", "doResume, sPaused: " + paused); 

    // If resuming from 'pause'
    if (paused) {
      // A resume from pause keeps the tracker totals and only notifies; a fresh start resets them.
      backupTracker.notifyListener();
    } else {
      backupTracker.reset();
    }
    paused = false; 
    
    running = true;

    proceedBackup();
  }
  
  @Override
  protected final boolean startUpload(final FileTransfer upload) {

    // The four SMS and contact task types get no notification; any other upload creates the backup
    // notification once and reuses it while notifier is non-null.
    if ((upload instanceof SmsUploadTask) || (upload instanceof ContactAutoUploadTask)
        || (upload instanceof SmsBackupTask) || (upload instanceof ContactBackupTask)) {
      // no notification for sms upload and contact upload
      Logger.logDebug("BackupService", "No notification for backup task: " + upload.getClass().getSimpleName());
    } else {
      if (notifier == null) { 
        notifier = NotificationFactory.showBackupNotification(this);
      }
    }

    // Silly way to clean up
    if (uploadManager.size() == 0) {
      // A new TaskQueue replaces the empty one before the upload is enqueued on it.
      uploadManager = new TaskQueue(this);
    }
    // Each task gets the current queue and this service as listener, so its callbacks reach this
    // service.
    upload.setTaskQueue(uploadManager);
    upload.setListener(this);
    return uploadManager.enqueue(upload);
  }

  @Override
  public final void startTask(final FileTransfer task) {
    // When paused, the super call is skipped and the enqueued task does not start.
    if (paused) {
      // queued in startUpload()
    } else {
      super.startTask(task);
    }
  }

  private void proceedBackup() { 
    
    Logger.logDebug("BackupService", "proceedBackup, paused: " + paused);
    // The checks run in order: paused stops here, quota or no enabled type finishes, a blocked
    // upload pauses, and only the remaining case queues a batch.
    if(paused){
      AnalyticsWrapper.flushAutomaticUploads();
      backupTracker.setPaused();
      return;
    }
    if(quotaExceeded || (!hasEnabledBackupType())) {      
      AnalyticsWrapper.flushAutomaticUploads();
      finishBackup();
      return;
    }
    if(canPerformUpload()){
      // A START state broadcast on the backup service-state action is sent before the batch is
      // queued.
      PlaybackAction state = PlaybackAction.START;
      Intent actionIntent = new Intent();
      actionIntent.putExtra("state_extra", state.toString());
      if (this instanceof BackupService) {
        actionIntent.setAction("sync.broadcast.servicestate.backup");
      } 
      sendBroadcast(actionIntent);
      queueNextUploads();
    }else{
      AnalyticsWrapper.flushAutomaticUploads();
      // Reached when offline or read-only; FINISHED goes out without the FAILED extra and the
      // service pauses instead of finishing, so a later resume can continue.
      sendBroadcast(new Intent("com.telteno.mobile.sync.backup.FINISHED"));
      pauseBackupService();
    }
  }
 
  private static boolean canPerformUpload(){
    // True only when the quota is not exceeded, the app is not offline and the storage is fully
    // writable; only the first failing reason is logged.
    boolean result = false;
    
    if (quotaExceeded) {      
      Logger.logDebug("BackupService", "Can't perform upload: Quota is exceeded");
    }else if(OfflineState.isOffline()){      
      Logger.logDebug("BackupService", "Can't perform upload: offline mode is on");
    }else if(!WriteAccessManager.isFullyWritable()){
      Logger.logDebug("BackupService", "Can't perform upload: read only mode");
    }else{
      result = true;
    }
    return result;
  }

  private void queueNextUploads() {
    // Sources are gathered by priority: images, videos, SMS, then contacts, each later stage only
    // while fewer than ten are collected. For example, 7 pending images leave a video count of 3.
    // The SMS and contact loaders take no count, so once there is room their rows are added in
    // full.
    int maxQueueSize = 10;
    final Collection<TransferProvider> sources = new ArrayList<TransferProvider>();

    /*
     * First the image files are handled.
     */
    if (ClientPreferences.isBackupPendingForFileType(ContentType.MEDIA_IMAGE)) {
      final int count = maxQueueSize - sources.size();
      final Collection<TransferProvider> ups = BackupDatabase.getFilesNeedingBackup(count, ContentType.MEDIA_IMAGE);
      sources.addAll(ups);
    } else {
      // When images are not pending, their waiting rows are removed from BackupDatabase.
      BackupDatabase.removeWaitingFilesForFileType(ContentType.MEDIA_IMAGE);
    }

    /*
     * Then handle the video files
     */
    if (sources.size() < maxQueueSize) {

      if (ClientPreferences.isBackupPendingForFileType(ContentType.MEDIA_VIDEO)) {
        final int count = maxQueueSize - sources.size();
        final Collection<TransferProvider> ups = BackupDatabase.getFilesNeedingBackup(count, ContentType.MEDIA_VIDEO);
        sources.addAll(ups);
      } else {
        BackupDatabase.removeWaitingFilesForFileType(ContentType.MEDIA_VIDEO);
      }

      // The count covers all pending media, so zero clears both the image and the video flags.
      final long filesLeft = BackupDatabase.getCountOfFilesNeedingBackup();
      if (filesLeft == 0) {
        Logger.logDebug("BackupDBManager", "no files left to backup");
        ClientPreferences.setBackupPendingForFileType(ContentType.MEDIA_IMAGE, false);
        ClientPreferences.setBackupPendingForFileType(ContentType.MEDIA_VIDEO, false);
      } else {
        Logger.logDebug("BackupDBManager",
            "files to backup: " + filesLeft);
      }

      /*
       * Then handle the sms - and contact backup.
       */
      if (sources.size() < maxQueueSize) {
        // Try to upload SMS
        if (ClientPreferences.isBackupPendingForFileType(ContentType.SMS)) {
          sources.addAll(SmsBackupDatabase.loadWaitingSms());
          // Waiting SMS come first; SMS to sync are loaded only when the batch is still empty
          // after media and waiting SMS.
          if (sources.size() == 0) {
            sources.addAll(SmsBackupDatabase.loadSmsForSync());
          }

          if (SmsBackupDatabase.countSmsNeedingSync() == 0) {
            ClientPreferences.setBackupPendingForFileType(ContentType.SMS, false);
          }

        } else if (!ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS)) {
          // Have all SMS rows be in a state where there's no need to reset
          // on next backup enable:
          SmsBackupDatabase.resetToFsioState(false);
        }

        if (sources.size() < maxQueueSize) {
          // Try to upload Contacts
          if (ClientPreferences.isBackupPendingForFileType(ContentType.CONTACTS)) {
            // Same order as SMS: pending downloads first, pending uploads only if the batch is
            // still empty.
            sources.addAll(ContactBackupDb.getPendingDownloads());
            if (sources.size() == 0) {
              sources.addAll(ContactBackupDb.getPendingUploads());
            }

            if (ContactBackupDb.countPendingSync() == 0) {
              ClientPreferences.setBackupPendingForFileType(ContentType.CONTACTS, false);
            }

          } else if (!ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
            // Have all contact rows be in a state where there's no need to reset
            // on next backup enable:
            ContactBackupDb.resetToFsio(false);
          }
        }
      }
    }

    boolean uploadStarted = false;
    // canPerformUpload is checked once for the whole batch; if it fails, or sources is empty,
    // nothing starts and finishBackup ends the chain.
    boolean uploadAllowed = canPerformUpload();
    for (final TransferProvider source : sources) {
      
      if (uploadAllowed) {
        final FileTransfer backup = source.getTransfer();
        uploadStarted = true;
        startUpload(backup);
      }
    }
    
    if(!uploadStarted){
      AnalyticsWrapper.flushAutomaticUploads();
      Logger.logWarn("BackupService", "Upload not started.");
      finishBackup();
    }else{
        // Resets the byte counter once a batch has started.
        sBytesUploaded = 0;
    }    
  }

  @Override
  public final void onTransferFinished(final FileTransfer upload) {
    sBytesUploaded = 0;
    // Exact class comparison: only these two task classes get a fixed type; every other transfer's
    // type comes from its file name extension.
    if (upload.getClass().equals(ContactAutoUploadTask.class)) {
      AnalyticsWrapper.queueUpload(ContentType.CONTACTS, false, true);
    } else if (upload.getClass().equals(SmsUploadTask.class)) {
      AnalyticsWrapper.queueUpload(ContentType.SMS, false, true);
    } else {
      final String ext = FileUtils.getExtension(upload.getFileName());
      final ContentType type = FileTypes.fromExtension(ext);
      AnalyticsWrapper.queueUpload(type, false, true);
    }
  }

  @Override
  public final void onTransferInterrupted(final FileTransfer upload) {
    // An interruption pauses the whole backup, leaving it for a later resume.
    pauseBackupService();
    sBytesUploaded = 0;
  }

  @Override
  public final void onTransferRemoved(final FileTransfer upload) {
    // Removed transfers are reported by extension type with the first flag true, unlike finished
    // transfers.
    sBytesUploaded = 0;
    final String ext = FileUtils.getExtension(upload.getFileName());
    final ContentType type = FileTypes.fromExtension(ext);
    AnalyticsWrapper.queueUpload(type, true, true);
  }

  @Override
  public final void onStorageUpdate(final long bytesUploaded) {
    sBytesUploaded = bytesUploaded; 
  }

  @Override
  public final void onProgress(final FileTransfer transfer, final long total, final long failed) {

    Logger.logDebug("BackupService",
        "onFileTransfersCompleted total: " + total + " failed: " + failed + " bytes: " + sBytesUploaded);
     
    // With no failures, contact and SMS upload successes are broadcast for the controller's
    // metadata update and the next batch is queued. Any failure clears the queue, refreshes
    // account info if the quota is exceeded, marks the tracker failed, broadcasts FINISHED with
    // the FAILED extra and finishes.
    if (failed == 0) {
      if (transfer.getClass().equals(ContactAutoUploadTask.class)) {
        sendBroadcast(new Intent("com.telteno.mobile.sync.backup.contact.SUCCESS"));
      } else if (transfer.getClass().equals(SmsUploadTask.class)) {
        sendBroadcast(new Intent("com.telteno.mobile.sync.backup.message.SUCCESS"));
      }
      proceedBackup();
    } else {
      if (!uploadManager.isEmpty()) {
        uploadManager.clear();
      }
      
      if(quotaExceeded){
        startUploadScheduler();
      }

      backupTracker.setFailed();
      final Intent intent = new Intent("com.telteno.mobile.sync.backup.FINISHED");
      intent.putExtra("com.telteno.mobile.sync.backup.extra.FAILED", true);
      sendBroadcast(intent);
      finishBackup();
    }
    sBytesUploaded = 0;
  }

  private void startUploadScheduler() {
    // Creates the scheduler if it does not exist yet; refresh asks for account info, which arrives
    // later in onAccountInfoUpdated.
    if (uploadScheduler == null) {
      uploadScheduler = new AccountInfoSync(((SyncApplication) getApplication()).getBackendApi(), 0L);
      uploadScheduler.addListener(this);
    }
    uploadScheduler.refresh();
  }
 
  @Override
  public void onDestroy(){
    super.onDestroy();
    Logger.logDebug("BackupService", "onDestroy");
    // The scheduler is cancelled and the battery receiver unregistered before finishBackup clears
    // the static flags, so BackupController sees the service idle afterwards.
    if(uploadScheduler != null){
      uploadScheduler.cancel();
      uploadScheduler = null;
    }
    unregisterReceiver(batteryReceiver);

    finishBackup();    
  }
 
  public static boolean isRunning() {
    return running;
  }
  
  public static boolean isPausedFlag() {
    return paused;
  }
  
  @Override
  public final boolean isActive() {
    return paused;
  }

  public static boolean hasEnabledBackupType() {
    // Returns true as soon as any ContentType has auto upload enabled.
    boolean enabled = false;
    final ContentType[] values = ContentType.values();
    for (final ContentType value : values) {
      if (ClientPreferences.isAutoUploadEnabledForFileType(value)) {
        enabled = true;
        break;
      }
    }
    return enabled;
  }
  
  public static boolean canStartBackup(){
    // Every condition must hold, and pending work from the media, SMS or contact database must be
    // above zero; BackupController.resumeBackup depends on this check.
    return ( (!running) && (!quotaExceeded) &&
        (!OfflineState.isOffline()) && WriteAccessManager.isFullyWritable() && ((BackupDatabase.getCountOfFilesNeedingBackup() > 0) ||
      (SmsBackupDatabase.countSmsNeedingSync() > 0) || (ContactBackupDb.countPendingSync() > 0)) );
  }

  @Override
  public final void onAccountInfoUpdated(final TransferStats stats)
  {
    // The quota is cleared only when more than 1,000,000 bytes are free. For example, total
    // 5,000,000 and done 4,500,000 leave 500,000 and the flag stays; done 3,000,000 leaves
    // 2,000,000, the flag clears and paused tasks resume without a battery check.
    if (stats != null && ((double) stats.getTotalBytes() - stats.getBytesDone()) > 1000000.0) {
      quotaExceeded = false;
      if(hasPausedTasks()){
        resumeBackupService();
      }
    }
  }
  
  public static int getTrackedCount() {
    
    // Returns the byte progress percentage from the shared tracker.
    return backupTracker.getBytesProgressPercentage();
  }
  
}
