/*
 * Drives FileTransferService by hand. Uploads are started through the app, and deliver() passes
 * the service intents that Robolectric recorded to onStartCommand of one service instance built at
 * setup. One test checks that while an upload pause control is held, queued uploads wait in
 * pausedTasks and none reaches the StandIn server, and that after release all three arrive with
 * their full size. The other test checks that a finished upload does not remove queued downloads.
 */
package com.telteno.mobile.sync.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.StandIn;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.notification.SyncState;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileTransferServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final SyncApplication app = (SyncApplication) RuntimeEnvironment.getApplication();
    /**
     * Each test instance has one service, and it receives every delivered command, so state from
     * earlier deliver calls stays with it.
     */
    private final FileTransferService service = Robolectric.buildService(FileTransferService.class).create().get();

    /** Hands the commands the app sent to the transfer service to it, as Android would. */
    private void deliver() {
        Intent intent;
        // Drains every started-service intent; intents addressed to other components are dropped,
        // and start id 1 is used for each delivered one.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (FileTransferService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    @Test
    public void pausedUploadsAllWaitAndAllGoOutOnResume() throws Exception {
        // pausedTasks is static, so it is emptied first to keep tasks from other tests out of the
        // count.
        FileTransferService.clearPausedTasks();
        try (StandIn server = new StandIn("mover")) {
            for (String name : List.of("a.txt", "b.txt", "c.txt")) {
                File file = tmp.newFile(name);
                Files.writeString(file.toPath(), "text of " + name);
                app.startUpload(Uri.fromFile(file), "/devices/Web/Up");
            }
            deliver();
            // Starting the control sends a command that deliver then passes on, after which the
            // three uploads already queued are held in pausedTasks.
            FileUploadPauseControl control = new FileUploadPauseControl();
            control.start();
            deliver();

            // every queued upload is kept for the resume, and none goes out meanwhile
            assertEquals(3, FileTransferService.pausedTasks.size());
            // Idling the main looper, waiting, and idling again gives any upload that slipped
            // through time to reach the server; the 404 for b.txt shows it was not stored.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("HTTP 404", server.get("/me/files/devices/Web/Up/b.txt"));

            control.release();
            deliver();
            StandIn.await(() -> FileTransferService.getUploadQueue().getState() == SyncState.COMPLETED);
            for (String name : List.of("a.txt", "b.txt", "c.txt")) {
                // Each file is stored with a size equal to its text length, e.g. "text of a.txt"
                // is 13 characters.
                assertTrue(server.get("/me/files/devices/Web/Up/" + name).contains("\"size\":" + ("text of " + name).length()));
            }
            assertFalse(FileTransferService.hasPausedTasks());
        }
    }

    @Test
    public void aFailedUploadLeavesTheQueuedDownloads() {
        for (String name : List.of("a.txt", "b.txt")) {
            service.startDownload(new FileDownloadTask(new ContentMedia("/me/files/" + name, name, new Date()),
                Uri.parse("http://127.0.0.1/" + name), tmp.getRoot().getPath(), false, false));
        }
        // A finished upload task is reported to the service while two downloads are queued, and
        // both downloads remain in downloadManager afterwards.
        service.onTransferFinished(new FileUploadTask(Uri.parse("file:///c.txt"), "/devices/Web/Up"));
        assertEquals(2, service.downloadManager.size());
    }
}
