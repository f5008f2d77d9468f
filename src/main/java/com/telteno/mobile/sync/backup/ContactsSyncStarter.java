/*
 * Main-thread runnable that creates the contact fetch task and stores it on the adapter, so later
 * syncs see a fetch in flight. It then executes the task with a single null parameter.
 */
package com.telteno.mobile.sync.backup;

import com.telteno.mobile.sync.backup.contacts.ContactFetchTask;
import com.telteno.mobile.sync.util.ClientPreferences;

final class ContactsSyncStarter implements Runnable {
	final ContactsBackupSyncAdapter adapter;

	ContactsSyncStarter(ContactsBackupSyncAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		this.adapter.fetchTask = new ContactFetchTask(ClientPreferences.getDeviceId(), false,
				new ContactsFetchCallback(this.adapter));
		ContactFetchTask task = this.adapter.fetchTask;
		Void[] params = { (Void) null };
		task.execute(params);
	}
}
