/*
 * Runs the offline round trip for one file after the initial sync against a StandIn server.
 * updateOfflineState marks the record, startOfflineService queues a start, and each queued
 * OfflineService intent is fed by hand to a service built with Robolectric. Once the record's
 * accessLevel reaches 2, its media folder must hold the file content and a version file with the
 * record's versionId. Calling updateOfflineState again must reset accessLevel to 0 and delete the
 * folder.
 */
package com.telteno.mobile.sync.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.StandIn;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineServiceTest {

    private static final String KEY = "/me/files/devices/Web/Trip/notes.txt";

    @Test
    public void fileMarkedForOfflineIsDownloadedAndUnmarkingRemovesIt() throws Exception {
        SyncApplication app = (SyncApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getMainDatabase();
        try (StandIn server = new StandIn("away")) {
            server.put(KEY, "offline text");
            app.getLocalDataStore().update();
            StandIn.await(ClientPreferences::isInitialSyncCompleted);

            app.updateOfflineState(SyncDatabase.findByParentAndName(KEY, db));
            app.startOfflineService();
            // Robolectric does not run started services by itself. The intents recorded by the
            // shadow application are therefore drained, and only those aimed at OfflineService are
            // passed to onStartCommand; the others are dropped.
            OfflineService service = Robolectric.buildService(OfflineService.class).create().get();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (OfflineService.class.getName().equals(intent.getComponent().getClassName())) {
                    service.onStartCommand(intent, 0, 1);
                }
            }
            StandIn.await(() -> SyncDatabase.findByParentAndName(KEY, db).accessLevel == 2);

            ContentMedia media = SyncDatabase.findByParentAndName(KEY, db);
            File folder = new File(OfflineState.getMediaPath(media));
            assertEquals("offline text", Files.readString(new File(folder, "notes.txt").toPath()));
            assertEquals(String.valueOf(media.versionId), Files.readString(new File(folder, "version").toPath()));

            // marking it again takes it off the device
            app.updateOfflineState(media);
            assertEquals(0, SyncDatabase.findByParentAndName(KEY, db).accessLevel);
            assertFalse(folder.exists());
        }
    }
}
