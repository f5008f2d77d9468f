/*
 * Checks WriteAccessManager's per-key write blocks: one blocked key ends full writability while
 * other keys stay allowed, and a WRITE_ACCESS_ACTION broadcast goes out only when a key's state
 * changes. writeAccessBroadcasts counts those intents among all the broadcasts Robolectric
 * recorded for the application.
 */
package com.telteno.mobile.sync.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WriteAccessManagerTest {

    private static int writeAccessBroadcasts() {
        int count = 0;
        final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (WriteAccessManager.WRITE_ACCESS_ACTION.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @After
    public void writable() {
        // The write state is static, so it is reopened after each test to keep later tests in the
        // same process from starting blocked.
        WriteAccessManager.setWriteAccess(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS, true);
    }

    @Test
    public void oneLockedKeyStopsWritingAndOnlyChangesAreBroadcast() {
        WriteAccessManager.setWriteAccess(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS, false);
        assertFalse(WriteAccessManager.isAllowed(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS));
        assertTrue(WriteAccessManager.isAllowed(WriteAccessKey.BACKEND_STATE));
        assertFalse(WriteAccessManager.isFullyWritable());
        // Comparing against this baseline, not an absolute count, allows for broadcasts sent
        // earlier; setting false again must add none, and true must add exactly one.
        final int sent = writeAccessBroadcasts();

        WriteAccessManager.setWriteAccess(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS, false);
        assertEquals(sent, writeAccessBroadcasts());

        WriteAccessManager.setWriteAccess(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS, true);
        assertTrue(WriteAccessManager.isFullyWritable());
        assertEquals(sent + 1, writeAccessBroadcasts());
    }
}
