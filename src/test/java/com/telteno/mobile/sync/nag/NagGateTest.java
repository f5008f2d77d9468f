/*
 * Walks one NagGate built from "30,7" through a timeline against a subscription that expires ten
 * days after now. Between checks it moves the server time and the stored last nag time.
 */
package com.telteno.mobile.sync.nag;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NagGateTest {

    private static final long DAY = 86400000L;

    @Test
    public void eachGateNagsOnceAndAnExpiredSubscriptionAlways() {
        final long now = 1700000000000L;
        final NagGate gate = new NagGate("30,7");
        final TransferStats account = new TransferStats();
        account.setModifiedDate(new Date(now + 10 * DAY)); // expiry
        account.setAttempts(now); // server time
        ClientPreferences.setNagLastTime(new Date(0));

        assertTrue(gate.shouldNag(account)); // 30-day gate passed, not nagged since
        ClientPreferences.setNagLastTime(new Date(now));
        assertFalse(gate.shouldNag(account)); // nagged since, 7-day gate not reached
        // Now plus 4 days is 6 days before expiry, inside the 7-day gate, and the last nag at now
        // came before that gate opened, so a nag is due again.
        account.setAttempts(now + 4 * DAY);
        assertTrue(gate.shouldNag(account)); // 7-day gate reached
        // At now plus 11 days the expiry lies one day behind, and true comes back even though a
        // nag is recorded at that same moment.
        account.setAttempts(now + 11 * DAY);
        ClientPreferences.setNagLastTime(new Date(now + 11 * DAY));
        assertTrue(gate.shouldNag(account)); // expired
        account.setModifiedDate(null);
        assertFalse(gate.shouldNag(account)); // expiry unknown
    }
}
