package com.telteno.mobile.sync.backup.contacts;

import java.util.List;

/**
 * The listener interface for receiving contactFetch events.
 *
 */
public interface ContactFetchListener {

    /**
     * On error.
     *
     * @param ex the ex
     */
    void onError(ContactSyncException ex);

    /**
     * Event for receiving the list of contacts.
     *
     * @param accountContacts the account contacts
     * @param deletedHashes the deleted hashes
     */
    void onContactsFound(List accountContacts, List deletedHashes);

    /**
     * On count received.
     *
     * @param pCount the count
     */
    void onCountReceived(int pCount);
}
