/*
 * Fetches contact journals through the ContactFetcher base, which keeps lastKey and maxKey.
 * isSkippable compares maxKey with the maximum stored after the last complete fetch: when it has
 * not grown, the fetch is skipped with zero progress; otherwise each received batch is added to
 * ContactBackupDb before the next is requested. onAllFetched stores the new maximum for the next
 * comparison.
 */
package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

/**
 * This task fetches contact journals.
 */
public final class ContactJournalRetriever extends ContactFetcher {

    public ContactJournalRetriever(String seed, JournalCallback journalCallback, LoginRequestManager loginManager) {
        super(seed, journalCallback, loginManager);
    }

    /**
     * Resets the fetch keys and starts fetching journals all over again.
     */
    public final void restartFetch() {
        // Both keys are cleared before fetchNext so fetching starts again from the beginning.
        lastKey = null;
        maxKey = null;
        fetchNext();
    }

    @Override
    protected final void onAllFetched() {
        Logger.logDebug("ContactFsioRetrieverTask", "All contact journals fetched. New journal MAX: " + this.maxKey);
        ClientPreferences.setLastContactJournalMax(this.maxKey);

    }

    @Override
    protected final boolean isSkippable() {
        boolean abort = false;

        // Example: stored maximum 120 and maxKey 120 skips the fetch and reports a count of zero;
        // maxKey 121 goes on fetching.
        if (this.maxKey <= ClientPreferences.getLastContactJournalMax()) {
            ContactBackupDb.resetToFsio(false);

            Logger.logDebug("ContactFsioRetrieverTask", "Journal MAX not increased (" + this.maxKey + ") No need to fetch contact journals.");
            abort = true;
            // report zero progress
            callback.onCount(0);
        } else {
            ContactBackupDb.resetToFsio(true);
        }

        return abort;
    }

    @Override
    protected final void onContactsReady(List contacts) {
        ContactBackupDb.addContacts(contacts);
        fetchNext();
    }
}
