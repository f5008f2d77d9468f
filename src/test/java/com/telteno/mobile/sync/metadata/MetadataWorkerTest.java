/*
 * Drives a full metadata refresh through the SyncApplication. It puts 150 files under one folder
 * on the StandIn server, waits for the initial sync, deletes one file on the server and
 * invalidates all 150 keys. After a metadata progress broadcast, the files table must hold 149
 * rows of that folder in metadataState 1 and the deleted name in state 2, and the sync manager
 * must be stopped.
 */
package com.telteno.mobile.sync.metadata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.StandIn;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetadataWorkerTest {

    private final SyncApplication app = (SyncApplication) RuntimeEnvironment.getApplication();

    /**
     * Counts rows of the files table that match a raw SQL condition; the condition is concatenated
     * into the query, and the callers here pass only fixed literals.
     */
    private long count(String where) {
        return DatabaseUtils.longForQuery(app.getMainDatabase(), "SELECT count(*) FROM files WHERE " + where, null);
    }

    @Test
    public void invalidatedMetadataIsFetchedAgainInBatchesAndAFileGoneFromTheServerEndsAsFailed() throws Exception {
        try (StandIn server = new StandIn("meta")) {
            Set<String> keys = new HashSet<String>();
            for (int i = 0; i < 150; i++) {
                keys.add("/me/files/devices/Web/M/f" + i + ".txt");
                server.put("/me/files/devices/Web/M/f" + i + ".txt", "x");
            }
            app.getLocalDataStore().update();
            StandIn.await(ClientPreferences::isInitialSyncCompleted);
            // The file is deleted only after the initial sync, so f7 is already in the local table
            // and only the refetch can find it gone.
            server.delete("/me/files/devices/Web/M/f7.txt");

            SyncApplication.getSyncManager().invalidate(keys);
            StandIn.await(() -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.telteno.mobile.sync.METADATA_UPDATE_PROGRESS".equals(i.getAction())));

            assertEquals(149, count("parent = '/me/files/devices/Web/M' AND metadataState = 1"));
            assertEquals(1, count("name = 'f7.txt' AND metadataState = 2"));
            assertEquals(true, SyncApplication.getSyncManager().isStopped());
        }
    }
}
