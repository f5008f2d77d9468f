/*
 * Checks the first sync against a StandIn server holding 230 files in one folder. After update()
 * runs and the initial sync is marked done, the test checks three things: all 230 files are in the
 * files table, the last journal revision equals the stored upper bound minus one, and the last
 * broadcast carries completion code 8.
 */
package com.telteno.mobile.sync.journal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;

import com.telteno.mobile.sync.StandIn;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitialJournalDownloaderTest {

    @Test
    public void firstSyncPagesThroughTheWholeJournal() throws Exception {
        SyncApplication app = (SyncApplication) RuntimeEnvironment.getApplication();
        try (StandIn server = new StandIn("pager")) {
            // more items than one page (200) holds
            for (int i = 0; i < 230; i++) {
                // 230 files need more than one journal page, so the count only reaches 230 if the
                // downloader keeps paging.
                server.put("/me/files/devices/Web/Many/f" + i + ".txt", "x");
            }
            app.getLocalDataStore().update();
            // Blocks until ClientPreferences reports the initial sync completed, before anything
            // is read from the database.
            StandIn.await(ClientPreferences::isInitialSyncCompleted);

            assertEquals(230, DatabaseUtils.longForQuery(app.getMainDatabase(),
                    "SELECT count(*) FROM files WHERE parent = ?", new String[] {"/me/files/devices/Web/Many"}));
            // the revision is the last journal id (the upper bound less one), and the download ended as a first sync
            assertEquals(Long.valueOf(ClientPreferences.getInitialSyncJournalMax() - 1), ClientPreferences.getLastJournalRevision());
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The completion code is read from the latest broadcast only.
            assertEquals(8, sent.get(sent.size() - 1).getIntExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE", 0));
        }
    }
}
