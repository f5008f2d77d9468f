/*
 * Uploads a list of SmsMessage entries as one MessageBatchCommand sent through the login manager;
 * SmsUploadCallback handles the response. The task also acts as its own TransferProvider, and its
 * state is the backup tracker under BACKING_UP_SMS.
 */
package com.telteno.mobile.sync.backup.sms;

import android.content.Context;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.messages.MessageBatchCommand;
import com.telteno.mobile.backend.fsio.messages.MessageRequests;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.database.TransferProvider;
import com.telteno.mobile.sync.filetransfer.FileTransfer;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

import org.json.JSONException;

/**
 * Uploads SMS messages to the backend as a single batch request.
 */
public class SmsUploadTask extends FileTransfer implements TransferProvider {

	/**
	 * Used both for an encoding failure here and for each failed operation in SmsUploadCallback.
	 */
	static void reportFailure() {
		AnalyticsWrapper.queueUpload(ContentType.SMS, false, true);
	}

	/**
	 * SmsUploadCallback reads this tracker and backupType when it reports progress and records
	 * errors.
	 */
	final ProgressTracker backupService = BackupService.getBackupTracker();

	final SyncState backupType = SyncState.BACKING_UP_SMS;

	private final List entries;

	public SmsUploadTask(List items) {
		super(null, null);
		entries = items;
	}

	@Override
	public final void start(LoginRequestManager loginManager, final Context ctx) {
		// A paused task sends nothing and reports nothing to the listener.
		if (paused) {
			return;
		}

		try {
			MessageRequests requests = new MessageRequests(entries);
			loginManager.sendRequest(new MessageBatchCommand(requests), new SmsUploadCallback(this));
		} catch (JSONException e) {
			reportFailure();
			Logger.logError("SmsAutoUploadTask", "encode failure: " + e);
			listener.onTransferInterrupted(this);
		}
	}

	@Override
	public final FileTransfer getTransfer() {
		return this;
	}

	@Override
	protected final ProgressTracker getState() {
		// Returns the same tracker that backupService holds.
		return BackupService.getBackupTracker();
	}

	@Override
	protected final SyncState getStatus() {
		return SyncState.BACKING_UP_SMS;
	}
}// end of SmsUploadTask
