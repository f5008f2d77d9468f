package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    @Test
    public void sharesWhileLoggedOutAreQueuedOnceAndLoginStarts() {
        UploadActivity.clearPendingUris();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.parse("file:///sdcard/a.jpg"));
        uris.add(Uri.parse("file:///sdcard/b.jpg"));
        Intent share = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, share).create().get();

        assertEquals(uris, UploadActivity.getPendingUris());
        assertEquals(StartupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
