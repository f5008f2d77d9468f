/*
 * Relays ContactJournalRetriever events to a ContactBackupScanner. A count starts a
 * ContactFetchTask for the scanner's account and stores it on the scanner so stop can cancel it.
 * An error is logged, marks the scan failed and moves the callback on to the next fetch. Range
 * events are ignored.
 */
package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.util.Logger;

final class ContactScannerListener implements JournalCallback {
    final ContactBackupScanner owner;

    ContactScannerListener(ContactBackupScanner scanner) {
        this.owner = scanner;
    }

    @Override
    public void onRange(int startDate, int endDate) {
    }

    @Override
    public void onCount(int count) {
        owner.journalTask = new ContactFetchTask(owner.accountId, true, owner);
        owner.journalTask.execute(new Void[] { null });
    }

    @Override
    public void onError(Exception e) {
        Logger.logDebug("ContactScanner",
                "Failed to fetch contact journals: " + e.getMessage());
        BackupScannerService.getScanTracker().setFailed();
        owner.callback.fetchNext();
    }
}
