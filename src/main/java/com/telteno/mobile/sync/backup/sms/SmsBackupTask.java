/*
 * Deletes one group of SMS messages on the backend as a queued file transfer. start wraps the
 * messages in a DeleteMessagesBatch and sends it through the request manager. SmsBackupCallback
 * then updates local rows and completes this task. Groups come from
 * SmsBackupDatabase.loadWaitingSms, which splits FSIO-state rows into lists of up to 100.
 */
package com.telteno.mobile.sync.backup.sms;

import android.content.Context;

import com.telteno.mobile.backend.fsio.messages.DeleteMessagesBatch;
import com.telteno.mobile.backend.fsio.messages.DeleteMessagesRequests;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.database.TransferProvider;
import com.telteno.mobile.sync.filetransfer.FileTransfer;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;

import java.util.List;

/**
 * Transfer that sends a DeleteMessagesBatch for the given messages.
 */
public final class SmsBackupTask extends FileTransfer implements TransferProvider {
  /**
   * Read by SmsBackupCallback. getState returns the same tracker instance.
   */
  final ProgressTracker progress = BackupService.getBackupTracker();
  final SyncState type = SyncState.BACKING_UP_SMS;
  /**
   * Holds the SmsMessage objects from loadWaitingSms.
   */
  private final List messages;

  public SmsBackupTask(final List messages) {
    super(null, null);
    this.messages = messages;
  }

  @Override
  public void start(final LoginRequestManager requestManager, final Context app) {
    // While paused, nothing is sent and no callback runs, so the task is not completed from here.
    if (!paused) {
      DeleteMessagesRequests requests = new DeleteMessagesRequests(messages);

      RequestCallback callback = new SmsBackupCallback(this);
      DeleteMessagesBatch batch = new DeleteMessagesBatch(requests);
      requestManager.sendRequest(batch, callback);
    }
  }

  @Override
  public FileTransfer getTransfer() {
    return this;
  }

  @Override
  protected ProgressTracker getState() {
    return BackupService.getBackupTracker();
  }

  @Override
  protected SyncState getStatus() {
    return SyncState.BACKING_UP_SMS;
  }
}
