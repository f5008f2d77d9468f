/*
 * Pages through an SMS journal, keeping message entries whose recipient equals the journal name
 * and writing each page to SmsBackupDatabase before asking for the next. isSkippable compares the
 * journal's maximum key with the value stored by the last complete run, and onAllFetched stores
 * the new maximum. reset clears both keys and starts the first fetch.
 */
package com.telteno.mobile.sync.backup.sms;

import com.telteno.mobile.backend.fsio.journal.JournalEntry;
import com.telteno.mobile.backend.fsio.journal.JournalItemType;
import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.FsioJournalProcessor;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that fetches SMS journal and produces a list of SMS objects.
 */
public class SmsJournalFetchTask extends FsioJournalProcessor {
	private static final String TAG = SmsJournalFetchTask.class.getSimpleName();

	/**
	 * Only MESSAGE_TEXT fields are requested. The list is static and shared by every instance and
	 * subclass.
	 */
	private static final ArrayList journalFields = new ArrayList(1);
	static {
		journalFields.add(JournalItemType.MESSAGE_TEXT);
	}

	public SmsJournalFetchTask(final String journalName, final JournalCallback callback, final LoginRequestManager connectionManager) {
		super(journalFields, journalName, callback, connectionManager);
	}

	/**
	 * Clearing both keys makes the next fetch start from the beginning of the journal.
	 */
	public void reset() {
		lastKey = null;
		maxKey = null;
		fetchNext();
	}

	@Override
	protected void onAllFetched() {
		Logger.logDebug(TAG, "All SMS journals fetched. New journal MAX: " + maxKey);
		ClientPreferences.setLastSmsJournalMax(maxKey.longValue());
	}

	@Override
	protected boolean isSkippable() {
		boolean ret = false;
		// Example: with 120 stored, a journal maximum of 120 skips the fetch and reports a count
		// of 0, while 121 resets the local state with true and fetching goes on.
		if (maxKey <= ClientPreferences.getLastSmsJournalMax()) {
			ret = true;
			SmsBackupDatabase.resetToFsioState(false);
			Logger.logDebug(TAG, "Journal MAX not increased (" + maxKey + ") No need to fetch SMS journals.");
			callback.onCount(0);
		} else {
			SmsBackupDatabase.resetToFsioState(true);
		}
		return ret;
	}

	@Override
	protected final void processResponse(JournalPage journal) {
		final List result = new ArrayList(100);

		for (JournalEntry e : (List<JournalEntry>) journal.getEntries()) {
			final SmsMessage sms = e.getRelatedBackupItem();
			// Entries without a related SmsMessage are only logged.
			if (sms == null) {
				Logger.logDebug(TAG, "entry: " + e.itemType);
			} else {
				if (sms.matchesRecipient(journalName)) {
					result.add(sms);
				}
			}
		}

		saveEntries(result);
	}

	/**
	 * Each page is stored before fetchNext asks for the next one, so pages are handled one at a
	 * time; subclasses replace this step.
	 */
	protected void saveEntries(final List res) {
		SmsBackupDatabase.addSmsFromFsio(res);
		fetchNext();
	}
}
