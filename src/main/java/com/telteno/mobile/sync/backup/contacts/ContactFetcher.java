/*
 * Journal processor restricted to contact items, because the static filter list holding only
 * CONTACT is passed to the superclass. For each journal page, processResponse takes every entry's
 * related backup snapshot, skips entries without one, keeps only those whose owner matches the
 * inherited journalName, and hands the list to onContactsReady. The base onContactsReady only logs
 * each snapshot and then calls fetchNext to request the following page; an override must arrange
 * that call itself, as ContactRestorer does in onCreated.
 */
package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.backend.fsio.journal.JournalEntry;
import com.telteno.mobile.backend.fsio.journal.JournalItemType;
import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.FsioJournalProcessor;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A not so pure, specialized variant of FsioJournalProcessor.
 */
public class ContactFetcher extends FsioJournalProcessor {

    /**
     * Log tag.
     */
    private static final String logTag = ContactFetcher.class.getSimpleName();

    /**
     * Internal list for filtering.
     */
    private static final ArrayList contactTypes = new ArrayList(1);

    static {
        // Built once in the static initializer and shared by every instance.
        contactTypes.add(JournalItemType.CONTACT);
    }
    
    /**
     * Create new fetch task for the given account.
     * @param pAccountName
     * @param pCallback
     * @param pRequestMgr
     */
    protected ContactFetcher(String pAccountName, JournalCallback pCallback, LoginRequestManager pRequestMgr) {
        super(contactTypes, pAccountName, pCallback, pRequestMgr);
    }

    @Override
    protected final void processResponse(JournalPage pPage) {
        // The capacity of 100 is only a sizing hint, so a page may hold more contacts.
        List contacts = new ArrayList(100);
        List<JournalEntry> entries = pPage.getEntries();
        for (JournalEntry entry : entries) {
            BackupSnapshot contact = entry.getRelatedBackupInfo();
            if(contact == null) {
                Logger.logDebug(logTag, "entry: "+entry.itemType + " has null related object, key: " 
                        + entry.key);
                // Entries with no related snapshot are logged by key and left out of the list.
                continue;
            }
            // Snapshots owned by another account are dropped without logging.
            if (contact.matchesOwner(this.journalName)) {
               contacts.add(contact);
            }
        }
        // Called even when the list is empty, so paging continues past pages with no matching
        // contacts.
        onContactsReady(contacts);
    }
    
    /**
     * Method Called when contact data is ready.
     *
     * @param pContacts the p contacts
     */
    protected void onContactsReady(List pContacts) {
        Iterator it = pContacts.iterator();
        while(it.hasNext()) {
            BackupSnapshot snapshot = (BackupSnapshot) it.next();
            Logger.logVerbose(logTag, "Contact: " + snapshot);
        }
        // Requests the next journal page once every snapshot of this one has been logged.
        fetchNext();
    }

}
