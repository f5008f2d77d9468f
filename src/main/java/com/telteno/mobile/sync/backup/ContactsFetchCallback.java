/*
 * Receives contact fetch results for the sync adapter and starts a backup only when the list of
 * contacts to back up differs from the last one seen. Every result path clears the adapter's
 * fetchTask and sets fetchDone, which releases the sync thread waiting in onPerformSync.
 */
package com.telteno.mobile.sync.backup;

import static com.telteno.mobile.sync.util.Logger.logDebug;
import static com.telteno.mobile.sync.util.Logger.logInfo;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.contacts.ContactFetchListener;
import com.telteno.mobile.sync.backup.contacts.ContactSyncException;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.List;

final class ContactsFetchCallback implements ContactFetchListener {
	final ContactsBackupSyncAdapter adapter;
	
	ContactsFetchCallback(ContactsBackupSyncAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onContactsFound(List availableContacts, List contactsToBackup) {
		// The stored value is the list's hashCode from the previous fetch. A different hash is
		// stored, contacts are marked pending, and the backup controller is started.
		if (contactsToBackup.hashCode() != ClientPreferences.getContactListHash()) {
			logDebug("ContactsBackupSyncAdapter", "contacts have changed, start backup");
			ClientPreferences.setContactListHash(contactsToBackup.hashCode());
			ClientPreferences.setBackupPendingForFileType(ContentType.CONTACTS, true);
			SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
			
			BackupController controller = app.getBackupController();
			controller.startBackup(SyncApplication.getAppContext());
		} else {
			logDebug("ContactsBackupSyncAdapter", "contacts have not changed");
		}
	
		this.adapter.fetchTask = null;
		this.adapter.fetchDone = true;
	}

	@Override
	public final void onCountReceived(int count) {
	}

	@Override
	public final void onError(ContactSyncException e) {
		logInfo("ContactsBackupSyncAdapter", "onContactFetchFailed");
		this.adapter.fetchTask = null;
		this.adapter.fetchDone = true;
	}
}
