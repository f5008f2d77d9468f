/*
 * Wraps a list of contacts as a queued transfer that, when started and not paused, builds a delete
 * queue from them, sends it as one batch request through the request manager and lets
 * ContactDeleteCallback handle the reply. The tracker and state category are fixed at construction
 * to the backup tracker and the contacts-backup state, and getState and getStatus return those
 * same values.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.Context;

import com.telteno.mobile.backend.fsio.commands.BatchJobsRequest;
import com.telteno.mobile.backend.fsio.commands.DeleteContactQueue;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.database.TransferProvider;
import com.telteno.mobile.sync.filetransfer.FileTransfer;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;

import java.util.List;

/**
 * Background task that sends a batch delete request for backed-up contacts.
 */
public final class ContactBackupTask extends FileTransfer implements TransferProvider {

    /**
     * State tracker.
     */
    final ProgressTracker progressTracker;
    /**
     * Read directly by ContactDeleteCallback to tag the error messages and progress it records for
     * this task.
     */
    final SyncState backupType;
    /**
     * Contacts to delete.
     */
    private final List contacts;
    /**
     * Instantiates a new contact backup task.
     *
     * @param pContacts the p contacts
     */
    public ContactBackupTask(List pContacts) {
        super(null, null);
        progressTracker = BackupService.getBackupTracker();
        backupType = SyncState.BACKING_UP_CONTACTS;
        contacts = pContacts;

    }

    @Override
    public final void start(LoginRequestManager pRequestManager, Context ctx) {
        // When paused, no request is sent and no callback runs, so the task is not completed in
        // its queue from here.
        if (!paused) {
            DeleteContactQueue queue = new DeleteContactQueue(contacts);
            BatchJobsRequest request = new BatchJobsRequest(queue);
            // The callback holds this task so it can reach its tracker, listener and queue once
            // the reply arrives.
            pRequestManager.sendRequest(request, new ContactDeleteCallback(this));
        }
    }

    @Override
    public final FileTransfer getTransfer() {
        // The task acts as its own transfer.
        return this;
    }

    @Override
    protected final ProgressTracker getState() {
        return BackupService.getBackupTracker();
    }

    @Override
    protected final SyncState getStatus() {
        return SyncState.BACKING_UP_CONTACTS;
    }

}
