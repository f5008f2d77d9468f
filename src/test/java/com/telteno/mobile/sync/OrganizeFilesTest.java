/*
 * Drives two ways a user organises files, each against its own StandIn server signed in as a
 * separate user: adding two selected synced files to a new collection named in the add-to screen,
 * and creating a folder in the synced files after one refused name. Each test seeds files on the
 * server, starts the app with AppStart, and waits for the main screen to list a seeded file before
 * acting. The server is opened on StubServer.DEFAULT_PORT and stopped by try-with-resources when
 * each test ends.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telteno.mobile.sync.addto.AddToActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The user organises files from the app's start: a new collection, a new folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizeFilesTest {

    @Test
    public void filesAddedToANewCollectionAreListedInIt() throws Exception {
        try (StandIn server = new StandIn("collector")) {
            server.put("/me/files/devices/Web/a.txt", "A");
            server.put("/me/files/devices/Web/b.txt", "B");
            AppStart start = new AppStart("collector");
            Activity main = start.run(a -> a instanceof MainActivity && AppStart.shows(a, "b.txt"), 120);

            // Selection mode goes on before the taps, so tapping a.txt and b.txt marks them rather
            // than opening them.
            start.menu(main, R.id.action_bar_select_files);
            AppStart.tap(main, "a.txt");
            AppStart.tap(main, "b.txt");
            start.until(a -> true, 5); // the action bar follows the selection
            start.menu(main, R.id.action_bar_add_to);
            Activity addTo = start.until(a -> a instanceof AddToActivity, 10);
            // The add button opens the naming step, and the typed Trip names the new collection
            // that both files join.
            addTo.findViewById(R.id.addToAddButton).performClick();
            start.type("Trip");

            // back in the app, the new collection shows with its items
            start.until(a -> a == main && AppStart.shows(a, "Trip") && AppStart.shows(a, "a.txt") && AppStart.shows(a, "b.txt"), 30);
            // Back on the main screen, Trip and both file names must all show within the wait.
            start.leave(30);
        }
    }

    @Test
    public void newFolderInTheSyncedFilesIsCreatedOnTheServerAndListed() throws Exception {
        try (StandIn server = new StandIn("filer")) {
            server.put("/me/files/devices/Web/a.txt", "A");
            AppStart start = new AppStart("filer");
            Activity main = start.run(a -> a instanceof MainActivity && AppStart.shows(a, "a.txt"), 120);

            AppStart.drawer(main, "Synced files");
            // Waiting for the web device folder's title ensures the create-folder action applies
            // inside that folder.
            start.until(a -> AppStart.shows(a, main.getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE)), 10);
            start.menu(main, R.id.action_bar_create_folder);
            // The slash in a/b must be refused: the latest dialog's text then includes the
            // illegal-characters label, checked before a valid name is typed.
            start.type("a/b");
            assertTrue(AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(main.getString(R.string.ERROR_FOLDER_NAME_ILLEGAL_CHARACTERS_LABEL)));
            start.type("Holiday");
            start.until(a -> AppStart.shows(a, "Holiday"), 30);

            // The server's content answer for the new path, and not only the list on screen, must
            // mark it as a folder through object_category.
            assertTrue(server.get("/me/files/devices/Web/Holiday").contains("\"object_category\":\"folder\""));
            start.leave(30);
        }
    }
}
