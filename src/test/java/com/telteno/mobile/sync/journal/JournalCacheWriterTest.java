/*
 * Checks that JournalCacheWriter moves the stored journal revision to a page's upper bound only
 * when the page is written. A page that deletes a file succeeds and sets the revision to 12. A
 * page that deletes this device's own entry ends with an IllegalStateException and leaves the
 * revision at 12. Each page is a single delete entry passed to startAsyncUpdate, and the
 * callback's outcome is appended to results.
 */
package com.telteno.mobile.sync.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telteno.mobile.backend.fsio.journal.JournalEntry;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class JournalCacheWriterTest {

    /**
     * Holds one entry per written page, in order: null for success, otherwise the exception.
     */
    private final List<Exception> results = new ArrayList<Exception>();

    /**
     * The entry's journal id and the page's upper bound are passed separately, e.g. id 11 with
     * bound 12.
     */
    private void writePage(String type, String key, long journalId, long journalMax) throws Exception {
        List entries = new ArrayList();
        entries.add(new JournalEntry(new JSONObject().put("journal_id", journalId)
                .put("operation", "delete").put("type", type).put("key", key)));
        SyncApplication app = (SyncApplication) RuntimeEnvironment.getApplication();
        new JournalCacheWriter(new JournalCallback() {
            @Override
            public void onSuccess() {
                results.add(null);
            }

            @Override
            public void onError(Exception cause) {
                results.add(cause);
            }
        }, app.getMainDatabase(), null).startAsyncUpdate(entries, journalMax,
                new JournalingContext(ContextType.ME, null));
        // Idling the main looper runs the task's completion, so the callback has fired before
        // writePage returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void journalRevisionMovesOnlyWhenThePageIsWritten() throws Exception {
        // Makes async tasks run at once on the calling thread, so the background part of each
        // write finishes inside startAsyncUpdate.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sets the device id so that the key /me/devices/dev-1 in the second page names this
        // device.
        ClientPreferences.setDeviceId("dev-1");

        writePage("file", "/me/files/a.jpg", 11, 12);
        assertNull(results.get(0));
        assertEquals(Long.valueOf(12), ClientPreferences.getLastJournalRevision());

        // Removal of this device aborts the page, and the revision stays where it was.
        writePage("device", "/me/devices/dev-1", 13, 14);
        assertTrue(results.get(1) instanceof IllegalStateException);
        assertEquals(Long.valueOf(12), ClientPreferences.getLastJournalRevision());
    }
}
