package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting: the user selects files in MainActivity and deletes them; DeleteService removes them from the server. */
@RunWith(RobolectricTestRunner.class)
public class DeleteServiceTest {

    private static final String WEB = "/me/files/devices/Web/";

    @Test
    public void selectedFilesDeletedInTheAppLeaveTheServerAndTheList() throws Exception {
        try (StandIn server = new StandIn("demo")) {
            server.put(WEB + "a.txt", "one");
            server.put(WEB + "b.txt", "two");
            server.put(WEB + "c.txt", "three");
            AppStart start = new AppStart("demo");
            Activity main = start.run(a -> a instanceof MainActivity && AppStart.shows(a, "c.txt"), 120);

            AppStart.menu(main, R.id.action_bar_select_files);
            AppStart.tap(main, "a.txt");
            AppStart.tap(main, "b.txt");
            AppStart.menu(main, R.id.action_bar_move_to_trash);
            start.until(a -> a == main && DeleteService.state == DeleteState.STOPPED && !AppStart.shows(a, "a.txt") && !AppStart.shows(a, "b.txt"), 60);

            assertEquals("HTTP 404", server.get(WEB + "a.txt"));
            assertEquals("HTTP 404", server.get(WEB + "b.txt"));
            assertTrue(server.get(WEB + "c.txt").contains("c.txt"));
            assertTrue(AppStart.shows(main, "c.txt"));
            assertFalse(start.screens.contains("DialogActivity"));
            start.leave(30);
        }
    }
}
