/*
 * Checks that ContactBackupDb uploads a scanned contact only when it differs from its backed-up
 * copy. A backed-up snapshot is stored with addContacts. A rescan with the same name then leaves
 * no pending upload or download, and a rescan with a changed name leaves exactly one pending
 * upload. The backed-up copy goes through ContactJsonMapper to JSON and back, so it carries only
 * what the JSON form keeps.
 */
package com.telteno.mobile.sync.backup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telteno.mobile.backend.fsio.commands.ContactJsonMapper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupDbTest {

    /**
     * Sets the snapshot's timestamp to the given id and puts the name in the header record as its
     * display name. Two calls with equal arguments give snapshots that should compare as
     * unchanged.
     */
    private static BackupSnapshot scanned(long rawContactId, String givenName) {
        BackupSnapshot snapshot = new BackupSnapshot();
        snapshot.setTimestamp(rawContactId);
        ContactRecord name = new ContactRecord();
        name.setDisplayName(givenName);
        snapshot.setHeader(name);
        return snapshot;
    }

    @Test
    public void scannedContactIsUploadedOnlyWhenItDiffersFromItsBackedUpCopy() throws Exception {
        // The backend's copy of contact 4, as the contact journal stores it.
        BackupSnapshot backedUp = ContactJsonMapper.fromJson(ContactJsonMapper.toJson(scanned(4, "Ann")));
        backedUp.setChecksum("/me/contacts/c4");
        ContactBackupDb.addContacts(Collections.singletonList(backedUp));

        ContactBackupDb.addScannedContacts(Collections.singletonList(scanned(4, "Ann")));
        assertTrue(ContactBackupDb.getPendingUploads().isEmpty());
        // the unchanged contact is marked synced, so it is not restored either
        assertTrue(ContactBackupDb.getPendingDownloads().isEmpty());

        // The same id with a different name counts as a change, so exactly one upload is pending.
        ContactBackupDb.addScannedContacts(Collections.singletonList(scanned(4, "Anna")));
        assertEquals(1, ContactBackupDb.getPendingUploads().size());
    }
}
