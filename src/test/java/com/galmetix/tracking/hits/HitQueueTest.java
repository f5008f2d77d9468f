/*
 * Tests HitQueue against a temporary store file, with the network switched through Robolectric's
 * connectivity shadow. With the network up, added hits reach the sender in order, as the URL
 * followed by a map of their tab-separated key and value pairs, and the file ends up empty. With
 * it down, the hits stay in the file and a new queue on that file reads them back.
 */
package com.galmetix.tracking.hits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.telteno.mobile.sync.ConnectivityBroadcastReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HitQueueTest {

    /**
     * Tab-separated: the hit URL, then key and value pairs, where events has a blank value.
     */
    private static final String HOME = "https://stats.invalid/b/ss\tpageName\tHome\tevents\t ";
    private static final String FILES = "https://stats.invalid/b/ss\tpageName\tFiles";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Down clears the shadow's active network, while up leaves whatever active network it already
     * has. Either way the receiver's state is refreshed so the queue sees the change.
     */
    private static void setNetwork(boolean up) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!up) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        ConnectivityBroadcastReceiver.refreshNetworkState(context);
    }

    @Test
    public void hitsAreSentInOrderAndLeaveTheStore() throws Exception {
        setNetwork(true);
        File store = tmp.newFile();
        // Synchronized because the queue may call the sender from another thread while the test
        // polls this list.
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        // The sender always answers true here, the result of add.
        HitQueue queue = new HitQueue((url, params) -> sent.add(url + " " + params), 0, store);

        queue.add(HOME);
        queue.add(FILES);

        // Waits up to 10 s for both hits to be sent and the store file to be emptied.
        long end = System.currentTimeMillis() + 10000;
        while (sent.size() < 2 || Files.size(store.toPath()) > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // a blank value drops its key
        assertEquals(Arrays.asList("https://stats.invalid/b/ss {pageName=Home}", "https://stats.invalid/b/ss {pageName=Files}"), sent);
    }

    @Test
    public void hitsQueuedOfflineAreLoadedAgainOnTheNextStart() throws Exception {
        setNetwork(false);
        File store = tmp.newFile();
        HitQueue queue = new HitQueue((url, params) -> true, 0, store);
        queue.add(HOME);
        queue.add(FILES);

        // Nothing could be sent offline, so the new queue reads both lines back from the file
        // exactly as they were added.
        HitQueue restarted = new HitQueue((url, params) -> true, 0, store);

        assertEquals(Arrays.asList(HOME, FILES), restarted.hits);
    }
}
