/*
 * Handles the reply to a delete-messages batch sent by SmsBackupTask. A failed request records an
 * error name on the task's tracker. Otherwise each operation in the batch is checked, and its
 * cached row in SmsBackupDatabase is set to registered. In both cases the task is then completed
 * in its queue, and the listener gets progress only if the queue started no next task.
 */
package com.telteno.mobile.sync.backup.sms;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.messages.DeleteMessagesBatch;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.util.Logger;

final class SmsBackupCallback implements RequestCallback {

  /** Response code that is treated like a successful delete. */
  private static final int MESSAGE_GONE = 151;

  /**
   * The owning task supplies the tracker, sync type, listener and queue used here, so it must be
   * fully built before its request is sent.
   */
  final SmsBackupTask task;

  SmsBackupCallback(final SmsBackupTask task) {
    this.task = task;
  }

  @Override
  public void onRequestDone(final BackendRequest req) {
    if (req.hasFailure()) {
      // When the request fails, the error is read from the command as a whole, so every message in
      // the batch gets the same error name.
      ErrorResponse error = ((FsioCommand) req).getError();
      task.getState().addName(task.type, ErrorMessages.getErrorMessage(task.listener.getContext(), error, ErrorSource.SMS));
      task.progress.addProgress(task.type, 0, ((DeleteMessagesBatch) req).getOperationCount());
    } else {
      final DeleteMessagesBatch batch = (DeleteMessagesBatch) req;
      for (int i = 0; i < batch.getOperationCount(); i++) {
        BatchOperation operation = batch.getOperation(i);
        BatchOperationResponse deleteResponse = operation.getResponse();

        // A success, or response code 151, sets the row to registered. The row is matched by the
        // message's processed time.
        if ((deleteResponse.isSuccess() || deleteResponse.getCode() == MESSAGE_GONE)) {
          // Each operation's user data must be the SmsMessage it was built from. Otherwise this
          // cast throws.
          SmsBackupDatabase.markAsSynced((SmsMessage) operation.getUserData());
        } else {
          Logger.logWarn("SmsDeleteTask", "Sms delete failed: " + deleteResponse.getBody());
          // Each failed operation adds its own error name under the same sync type, so one batch
          // can add several names.
          task.getState().addName(task.type,
                                    ErrorMessages.getErrorMessage(task.listener.getContext(), deleteResponse.getStatus(), ErrorSource.SMS));
          SmsBackupDatabase.markAsSynced((SmsMessage) operation.getUserData());
        }
      }
    }

    // Completes the task; progress is reported only when the queue started no next task.
    if (!task.taskQueue.complete(task)) {
      int bytesSofar = task.progress.getTotal(task.type);
      int bytesTotal = task.progress.getSkipped(task.type);
      task.listener.onProgress(task, bytesSofar, bytesTotal);
    }
  }
}
