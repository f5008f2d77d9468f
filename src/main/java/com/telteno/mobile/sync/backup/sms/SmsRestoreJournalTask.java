/*
 * Restore form of the journal fetch. It reads the whole journal every time, removes messages whose
 * computeHash appears among the hashes supplied for the device, and collects the rest across
 * pages. After the last page it hands all of them to the contact backup state and reports their
 * count. It must be started through startWithLocalHashes.
 */
package com.telteno.mobile.sync.backup.sms;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

/**
 * Protects against storing duplicate SMS messages already present on the device.
 *
 */
public class SmsRestoreJournalTask extends SmsJournalFetchTask {
	private static final String TAG = SmsRestoreJournalTask.class.getSimpleName();

	private final List collectedEntries = new ArrayList();
	/**
	 * Set by startWithLocalHashes; saveEntries fails its assertion if it is still null.
	 */
	private Collection localHashes; // for finding duplicate messages

	public SmsRestoreJournalTask(String journalName, JournalCallback callback, LoginRequestManager connectionManager) {
		super(journalName, callback, connectionManager);
	}

	// Not supported, use startWithLocalHashes instead
	@Override
	public final void reset() {
		Assert.fail();
	}

	/**
	 * Works like reset, but the hashes are stored before fetchNext, so the first page's
	 * saveEntries can use them.
	 */
	public final void startWithLocalHashes(Collection collect) {
		lastKey = null;
		maxKey = null;
		localHashes = collect;
		fetchNext();
	}

	@Override
	protected final boolean isSkippable() {
		// Journal fetch is never skippable for restore
		return false;
	}

	@Override
	protected final void onAllFetched() {
		// No such behaviour needed for restore
	}

	@Override
	protected final void saveEntries(List list) {
		Assert.assertNotNull(localHashes);

		Collection filesOnDevice = localHashes;
		int beforeCount = list.size();
		Logger.logDebug(TAG,"removeDuplicates, before : " + beforeCount + ", local : " + filesOnDevice.size());
		// Iterator.remove deletes matches during the loop and changes the caller's list in place.
		// For example, a page of 10 with 3 known hashes adds 7.
		Iterator i = list.iterator();
		int removed = 0;
		while(i.hasNext()) {
			String hash = ((SmsMessage)i.next()).computeHash();
			if (filesOnDevice.contains(hash)) {
				Logger.logVerbose(TAG,"existing message found for hash: " + hash);
				i.remove();
				removed++;
			}
		}
		Logger.logDebug(TAG,"removeDuplicates, after : " + list.size());
		Logger.logDebug(TAG,"removed " + removed + " duplicate messages");
		collectedEntries.addAll(list);
		// Delivery happens only once, after the base class reports the last page; until then each
		// page leads to another fetch.
		if (isComplete()) {
			SyncApplication app = (SyncApplication)SyncApplication.getAppContext();
			app.getContactBackupState().addMessages(collectedEntries);
			callback.onCount(collectedEntries.size());
		} else {
			fetchNext();
		}
	}

	@Override
	public final void cancelPending() {
		super.cancelPending();
		Logger.logDebug(TAG, "SMS restore journal processing cancelled.");
	}
}
