/*
 * Runs the contact part of a backup scan. start builds a ContactJournalRetriever whose
 * ContactScannerListener, on receiving a count, launches a ContactFetchTask that reports back to
 * this scanner. Found contacts are stored through ContactBackupDb.addScannedContacts, after which
 * the callback is told the fetch is complete. Errors mark the scan tracker failed and ask the
 * callback for the next fetch. stop cancels both stages and sets the forced-scan flag that
 * isRunning consumes.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupJob;
import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.FetchCallback;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.List;

/**
 * Scans the device contacts for backup.
 */
public final class ContactBackupScanner implements ContactFetchListener, BackupJob {
    /**
     * Set by start and used by every later event, so start must run before any listener callback
     * arrives; this field and accountId are read by ContactScannerListener.
     */
    FetchCallback callback;

    private ContactJournalRetriever journalFetcher;

    /**
     * Written by ContactScannerListener.onCount so that stop can cancel the running fetch.
     */
    ContactFetchTask journalTask;

    String accountId;

    /**
     * Holds the last total received in onCountReceived.
     */
    private int progress;

    /**
     * A forced-scan flag left by stop() is consumed here while contact backup is enabled, and
     * reports running once.
     */
    @Override
    public boolean isRunning() {
        if (ClientPreferences.isForcedScanningEnabledForFileType(ContentType.CONTACTS)
                && ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
            ClientPreferences.setForcedScanningEnabledForFileType(ContentType.CONTACTS, false);
            ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, true);
            return true;
        }
        return ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS);
    }

    @Override
    public void start(Context context, FetchCallback callback) {
        this.callback = callback;
        accountId = ClientPreferences.getDeviceId();
        journalFetcher = new ContactJournalRetriever(accountId,
                new ContactScannerListener(this),
                ((SyncApplication) context.getApplicationContext()).getBackendApi()
                );
        journalFetcher.restartFetch();
    }

    @Override
    public void stop() {
        if (journalFetcher != null) {
            journalFetcher.cancelPending();
        }
        if (journalTask != null) {
            journalTask.cancel(true);
        }
        // Marks contacts for a forced scan, so the next isRunning call reports the job running
        // while contact backup is enabled.
        ClientPreferences.setForcedScanningEnabledForFileType(ContentType.CONTACTS, true);
    }

    @Override
    public void onError(ContactSyncException e) {
        // The error text is recorded under the contacts scanning state before the scan is marked
        // failed; fetchNext then lets the scan carry on with the next job.
        BackupScannerService.getScanTracker().addName(SyncState.SCANNING_CONTACTS, e.getLocalizedMessage());
        BackupScannerService.getScanTracker().setFailed();
        callback.fetchNext();
    }

    @Override
    public void onContactsFound(List list, List hashCodes) {
        // The batch is stored before completion is signalled, so the rows already exist when the
        // callback moves on.
        ContactBackupDb.addScannedContacts(list);
        callback.onFetchComplete();
    }

    @Override
    public void onCountReceived(int count) {
        progress = count;
        BackupScannerService.getScanTracker().setTotal(SyncState.SCANNING_CONTACTS, progress);
    }
}
