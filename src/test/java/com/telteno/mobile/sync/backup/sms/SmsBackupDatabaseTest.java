/*
 * Checks that SmsBackupDatabase queues a scanned message for sync only when it differs from its
 * backed-up copy. A copy that has gone through MessageJson and been stored with addSmsFromFsio
 * matches a rescan with the same text, so nothing is loaded for sync. A rescan with changed text
 * yields exactly one message to sync.
 */
package com.telteno.mobile.sync.backup.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telteno.mobile.backend.fsio.messages.MessageJson;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsBackupDatabaseTest {

    /** A message as SmsFetchTask reads it from the device: phone number first, then the text. */
    private static SmsMessage scanned(String text) {
        SmsMessage sms = new SmsMessage(SmsFolder.INBOX, "+358401234567", text, 1500000000000L);
        sms.setProcessedTime(17);
        sms.setRecipient("dev-1");
        return sms;
    }

    @Test
    public void scannedMessageIsUploadedOnlyWhenItDiffersFromItsBackedUpCopy() throws Exception {
        // The backend's copy of message 17, as the SMS journal stores it.
        SmsMessage backedUp = MessageJson.fromJson(MessageJson.toJson(scanned("See you at six")));
        backedUp.setHashKey("/me/messages/m17");
        SmsBackupDatabase.addSmsFromFsio(Collections.singletonList(backedUp));

        SmsBackupDatabase.addScannedSms(Collections.singletonList(scanned("See you at six")));
        assertTrue(SmsBackupDatabase.loadSmsForSync().isEmpty());

        // Changed text for the same message gives exactly one entry to sync.
        SmsBackupDatabase.addScannedSms(Collections.singletonList(scanned("See you at seven")));
        assertEquals(1, SmsBackupDatabase.loadSmsForSync().size());
    }
}
