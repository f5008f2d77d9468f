/*
 * Handles the response to SmsUploadTask's batch command. A failed request interrupts the transfer.
 * Otherwise each operation's success marks its message synced and queues an analytics event, while
 * each failure records an error text on the tracker and a failure event. The task is then
 * completed in its queue, and a backend message limit disables SMS backup and opens an error
 * dialog.
 */
package com.telteno.mobile.sync.backup.sms;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.messages.MessageBatchCommand;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

final class SmsUploadCallback implements RequestCallback {
	final SmsUploadTask task;

	SmsUploadCallback(SmsUploadTask smsUploadTask) {
		super();
		task = smsUploadTask;
	}

	@Override
	public final void onRequestDone(BackendRequest request) {
		// A whole-request failure skips the per-operation pass and does not complete the task in
		// the queue.
		if (request.hasFailure()) {
			task.listener.onTransferInterrupted(task);
			return;
		}

		final MessageBatchCommand cmd = (MessageBatchCommand) request;
		boolean limitReached = false;
		for (int i = 0; i < cmd.getOperationCount(); i++) {
			final BatchOperation op = cmd.getOperation(i);
			final BatchOperationResponse resp = op.getResponse();
			if (resp.isSuccess()) {
				// The cast depends on each operation carrying its SmsMessage as user data.
				final SmsMessage item = (SmsMessage) op.getUserData();
				AnalyticsWrapper.queueUpload(ContentType.SMS, true, true);
				SmsBackupDatabase.markAsSynced(item);
			} else {
				Logger.logWarn("SmsAutoUploadTask", "Sms upload failed: " + resp.getBody());
				// The error text is chosen from the response code with ErrorSource.SMS.
				task.getState().addName(task.backupType, ErrorMessages.getErrorMessage(task.listener.getContext(), 
						resp.getCode(), ErrorSource.SMS));
				SmsUploadTask.reportFailure();
				// message limit reached on the backend
				if (resp.getCode() == 135) {
					limitReached = true;
				}
			}
		}

		// Completes the task; the dialog and progress update come only when the queue started no next task.
		if (!task.taskQueue.complete(task)) {
			// The backup is disabled and the dialog shown once per batch, however many operations
			// returned the limit code.
			if (limitReached) {
				Logger.logWarn("SmsAutoUploadTask", "limit reached");
				final Context appCtx = SyncApplication.getAppContext();
				SyncApplication.disableSmsBackup();
				final Intent dialog = DialogActivity.createErrorIntent(appCtx, appCtx.getString(R.string.ERROR_TOO_MANY_MESSAGES_CREATED));
				appCtx.startActivity(dialog);
			}
			// Progress is reported as the tracker's total and skipped counts for the SMS backup
			// state.
			final int total = task.backupService.getTotal(task.backupType);
			final int done = task.backupService.getSkipped(task.backupType);
			task.listener.onProgress(task, total, done);
		}
	}
}
