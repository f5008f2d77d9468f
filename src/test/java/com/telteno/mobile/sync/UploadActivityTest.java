/*
 * Covers shares sent to UploadActivity in two cases. In the first, its static pending list holds
 * the shared URIs, and StartupActivity starts from the share. In the second, with the app signed
 * in, a share of two files arriving from another app's task uploads both to the server. The
 * pending list is static and outlives the activity, so it is cleared before the first test and
 * after each one, keeping a leftover share from being uploaded at a later test's sign-in.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /** Shares queued while logged out stay for the next sign-in: none is left for another test's start. */
    @After
    public void dropQueuedShares() {
        UploadActivity.clearPendingUris();
    }

    @Test
    public void sharesWhileLoggedOutAreQueuedOnceAndLoginStarts() {
        // Clearing first means the comparison sees only what this create() queued: the two URIs,
        // once each and in order.
        UploadActivity.clearPendingUris();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.parse("file:///sdcard/a.jpg"));
        uris.add(Uri.parse("file:///sdcard/b.jpg"));
        Intent share = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Only create() runs, and it alone must both queue the share and start the next screen.
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, share).create().get();

        assertEquals(uris, UploadActivity.getPendingUris());
        // getNextStartedActivity returns the intent the activity started, whose component must
        // name StartupActivity.
        assertEquals(StartupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filesSharedFromAnotherAppWhileSignedInReachTheStandIn() throws Exception {
        try (StandIn server = new StandIn("sharer")) {
            server.put("/me/files/devices/Web/Welcome.txt", "A file the user has in the cloud.");
            AppStart start = new AppStart("sharer");
            start.run(a -> a instanceof MainActivity && AppStart.shows(a, "Welcome.txt"), 120);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String name : new String[] {"trip.txt", "plan.txt"}) {
                // The files are written under the app's external files directory, so their file
                // URIs can be read; each body is "shared " (7 characters) plus an 8-character
                // name, 15 bytes in all.
                File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
                Files.writeString(file.toPath(), "shared " + name);
                uris.add(Uri.fromFile(file));
            }
            // another app shares the two files: Android starts UploadActivity in that app's task
            start.launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setClassName(RuntimeEnvironment.getApplication(), UploadActivity.class.getName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null);
            // The server's content answer for each new path is polled until it reports size 15,
            // the length of both bodies.
            start.until(a -> server.get("/me/files/devices/Web/trip.txt").contains("\"size\":15")
                && server.get("/me/files/devices/Web/plan.txt").contains("\"size\":15"), 60);
            start.leave(30);
        }
    }
}
