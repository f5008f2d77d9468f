/*
 * Observes Android sync status changes for the backup sync account and the contacts authority. A
 * settings change copies the system auto-sync flag for contacts into the app's own auto-upload
 * preference for contacts, while other changes are only logged as active or pending.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.provider.ContactsContract;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.backup.BackupSyncAccount;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

final class ContactSyncStatusObserver implements SyncStatusObserver {
    final SyncApplication application;

    ContactSyncStatusObserver(SyncApplication application) {
        this.application = application;
    }

    @Override
    public final void onStatusChanged(int which) {
        Account account = BackupSyncAccount.getAccount(this.application.getApplicationContext());
        // When no backup account exists, the callback does nothing.
        if (account != null) {
            // Bit 1 is ContentResolver's settings-change observer type; when it is set, the active
            // and pending checks are skipped.
            if ((which & 1) != 0) {
                Logger.logDebug("SyncApplication", "Sync setting changed, check and set internal setting as well");
                boolean syncValue = ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);
                ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, syncValue);
            } else if (ContentResolver.isSyncActive(account, ContactsContract.AUTHORITY)) {
                Logger.logDebug("SyncApplication", "Contact sync active");
            } else if (ContentResolver.isSyncPending(account, ContactsContract.AUTHORITY)) {
                Logger.logDebug("SyncApplication", "Contact sync pending");
            }
        }
    }
}
