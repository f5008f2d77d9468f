/*
 * Runs three scenarios from app start under Robolectric with native graphics: a picture opened
 * full screen, the empty-folder notice, and clearing a search. Each test opens a StandIn server
 * for a user in try-with-resources and puts files on it. It then starts the app with AppStart.run,
 * giving a predicate on the current activity and a limit. It drives views and waits with until
 * before asserting, and calls leave before the server closes. The helpers picture and
 * emptyTextShown read what is displayed from the view tree.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.fullscreen.ZoomableImage;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Browsing the user's files from the app's start, with the stand-in server as backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsingTest {

    @Test
    public void pictureOpensFullScreenWithTheStandInsBitmap() throws Exception {
        // A 640 by 480 image lets the test check both the size and a pixel colour of the bitmap
        // that is finally shown.
        BufferedImage red = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) for (int y = 0; y < 480; y++) red.setRGB(x, y, 0xff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is encoded as PNG bytes in memory, and those bytes are what the server holds
        // as Red.png.
        ImageIO.write(red, "png", png);
        try (StandIn server = new StandIn("viewer")) {
            server.put("/me/files/devices/Web/Red.png", png.toByteArray());
            AppStart start = new AppStart("viewer");
            // The app is waited on until the main list shows Red.png, so the tap on the next line
            // finds its row.
            Activity main = start.run(a -> a instanceof MainActivity && AppStart.shows(a, "Red.png"), 120);
            AppStart.tap(main, "Red.png");

            // the full-size picture replaces the preview once it is loaded
            Activity full = start.until(a -> a instanceof FullScreenActivity && picture(a) != null && picture(a).getWidth() == 640, 60);
            // The width of 640 was already waited for; a height of 480 as well confirms that the
            // whole image is shown.
            assertEquals(480, picture(full).getHeight());
            // The centre pixel at (320, 240) must be opaque red, matching the 0xff0000 painted
            // into every pixel.
            assertEquals(Color.RED, picture(full).getPixel(320, 240));
            // The app is left inside the try block, so it ends before the server closes.
            start.leave(30);
        }
    }

    @Test
    public void emptyTextShowsForAnEmptyFolderOnly() throws Exception {
        try (StandIn server = new StandIn("browser")) {
            AppStart start = new AppStart("browser");
            MainActivity main = (MainActivity) start.run(a -> a instanceof MainActivity && AppStart.shows(a, "Photos"), 120);
            // This is the phone's own device folder, named by ClientPreferences, which differs
            // from the Web folder the other tests use.
            String device = "/me/files/devices/" + ClientPreferences.getUnformattedDeviceName();
            server.put(device + "/Notes/a.txt", "a");
            // Putting a file and then deleting it leaves the Empty folder on the server with no
            // children.
            server.put(device + "/Empty/x.txt", "x");
            server.delete(device + "/Empty/x.txt");

            // the person taps the phone under Sources in the drawer
            ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
            // The group index of the Sources section is looked up by its title string; child 0 of
            // that group is the item tapped.
            int sources = main.sidebarAdapter.indexOfId(R.string.SIDEBAR_SOURCES_TITLE);
            drawer.expandGroup(sources);
            // performItemClick takes a flat list position, so (group, child 0) is packed and then
            // converted; the view is null and the id is 0.
            drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(sources, 0)), 0);
            // Notes holds a.txt, so once both folders are listed the notice must be hidden.
            start.until(a -> AppStart.shows(a, "Notes") && AppStart.shows(a, "Empty"), 60);
            assertFalse(emptyTextShown(main));

            AppStart.tap(main, "Empty");
            // Waiting for the current media path to end in /Empty makes sure navigation finished
            // before the notice is checked.
            start.until(a -> a == main && main.getCurrentMedia().path.endsWith("/Empty"), 30);
            assertTrue(emptyTextShown(main));
            start.leave(30);
        }
    }

    @Test
    public void searchBarXReturnsToTheUnfilteredList() throws Exception {
        try (StandIn server = new StandIn("finder")) {
            server.put("/me/files/devices/Web/Notes.txt", "notes");
            AppStart start = new AppStart("finder");
            MainActivity main = (MainActivity) start.run(a -> a instanceof MainActivity && AppStart.shows(a, "Notes.txt"), 120);
            ((TextView) main.findViewById(R.id.search_field)).setText("Notes");
            // Both search activity and the matching row are awaited, so the clear button acts on a
            // live search.
            start.until(a -> a == main && main.isSearchActive() && AppStart.shows(main, "Notes.txt"), 30);

            main.findViewById(R.id.image_button_clear_search_text).performClick();
            // Tapping the clear button must bring the list back to its top level.
            start.until(a -> a == main && main.isAtTopLevel(), 30);
            // the search bar's and the action bar's delayed searches have had their time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // This is checked again after the idle, so a delayed search that ran late has not left
            // the top level.
            assertTrue(main.isAtTopLevel());
            // The top level lists both the Photos entry and Notes.txt, which shows the list is
            // unfiltered.
            assertTrue(AppStart.shows(main, "Photos") && AppStart.shows(main, "Notes.txt"));
            // no title of the search is left in the action bar
            assertFalse(AppStart.texts(main).toString(), AppStart.shows(main, main.getString(R.string.FILTER_SEARCH_SEARCH_RESULTS_TITLE_ANDROID)));
            start.leave(30);
        }
    }

    /** The bitmap of the picture the full-screen view shows. */
    private static Bitmap picture(Activity a) {
        // All views under the decor view are searched; the first shown ZoomableImage that holds a
        // BitmapDrawable supplies the bitmap.
        for (View v : AppStart.views(a.getWindow().getDecorView()))
            if (v instanceof ZoomableImage && v.isShown() && ((ZoomableImage) v).getDrawable() instanceof BitmapDrawable)
                return ((BitmapDrawable) ((ZoomableImage) v).getDrawable()).getBitmap();
        // Returning null while no such view exists lets an until predicate keep waiting.
        return null;
    }

    /**
     * The result is true only when the notification text view is shown and holds exactly the
     * no-items string, so other text in that view does not count.
     */
    private static boolean emptyTextShown(Activity a) {
        TextView text = a.findViewById(R.id.text_view_notification_text);
        return text.isShown() && text.getText().toString().equals(a.getString(R.string.NO_ITEMS_TO_SHOW_TITLE_ANDROID));
    }
}
