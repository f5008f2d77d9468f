/*
 * Uploads a list of contacts as one batch request: start wraps the list in a CreateContactQueue
 * inside a BatchJobsCommand and sends it through the login manager, and UploadResultCallback
 * handles the reply. The task is its own TransferProvider, and its progress and errors are filed
 * with the backup tracker under BACKING_UP_CONTACTS.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.Context;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.commands.BatchJobsCommand;
import com.telteno.mobile.backend.fsio.commands.CreateContactQueue;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.database.TransferProvider;
import com.telteno.mobile.sync.filetransfer.FileTransfer;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

import org.json.JSONException;

public class ContactAutoUploadTask extends FileTransfer implements TransferProvider {

    private final List contactList;
    final ProgressTracker progressTracker = BackupService.getBackupTracker();
    final SyncState syncType = SyncState.BACKING_UP_CONTACTS;

    /**
     * Records a failed contacts upload in analytics; shared by the encoding failure here and by
     * failed batch operations in the callback.
     */
    static void reportFailure() {
        AnalyticsWrapper.queueUpload(ContentType.CONTACTS, false, true);
    }

    /**
     * Creates a new ContactAutoUploadTask.
     *
     * @param contactList List of contacts to upload
     */
    public ContactAutoUploadTask(List contactList) {
        super(null, null);
        this.contactList = contactList;
    }

    @Override
    public final void start(LoginRequestManager loginManager, Context context) {
        // While paused, start sends nothing and tells the listener nothing.
        if (!paused) { // skip when paused
            try {
                CreateContactQueue createOp = new CreateContactQueue(contactList);
                BatchJobsCommand batchJobsTask = new BatchJobsCommand(createOp);
                loginManager.sendRequest(batchJobsTask, new UploadResultCallback(this));
            } catch (JSONException je) {
                // Encoding failure is counted as a failed upload, and the transfer is interrupted
                // as for a failed request.
                reportFailure();
                Logger.logError("ContactAutoUploadTask", "encode failed: " + Logger.stackTraceOf(je));
                listener.onTransferInterrupted(this);
            }
        }
    }

    @Override
    public final FileTransfer getTransfer() {
        return this;
    }

    @Override
    protected final ProgressTracker getState() {
        // The tracker is looked up again on each call rather than read from the progressTracker
        // field.
        return BackupService.getBackupTracker();
    }

    @Override
    protected final SyncState getStatus() {
        return SyncState.BACKING_UP_CONTACTS;
    }
}
