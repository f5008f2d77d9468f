/*
 * Checks the settings reached from the main screen's drawer in a signed-in app: the network
 * connectivity header and its icon, how each network choice sets SyncApplication's
 * NetworkAccessPolicy, and log-out returning to operator sign-in. connect replaces the active
 * network in Robolectric's ConnectivityManager shadow between steps, and each policy assertion
 * follows right after, so every check pairs one choice with one network. Because the host process
 * is shared, an @After step lifts the write block that the logout leaves behind.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.access.WriteAccessKey;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.login.OperatorLoginActivity;
import com.telteno.mobile.sync.preference.SettingsPreferenceActivity;
import com.telteno.mobile.sync.util.ClientPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The settings a person opens from the main screen's drawer, with the app started and signed in (AppStart). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceActivityTest {

    /** The device's part: the network it is on. */
    private static void connect(int type, boolean roaming) {
        // The network is built connected and available, with the given type and subtype 0; apart
        // from the type, only the roaming flag varies between calls.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * One host process runs all tests: the write block that a logout leaves in the process (a journal it restarts
     * marks the initial sync as running, and none completes) is lifted, as a new process starts without it.
     */
    @After
    public void newProcess() {
        // Passing true for INITIAL_SYNC_IN_PROGRESS lifts that key's block, and @After runs it
        // even when the test fails.
        WriteAccessManager.setWriteAccess(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS, true);
    }

    @Test
    public void networkChoicesChangeThePolicyAndLogOutReturnsToSignIn() throws Exception {
        try (StandIn server = new StandIn("settings")) {
            server.put("/me/files/devices/Web/Welcome.txt", "A file the user has in the cloud.");
            AppStart start = new AppStart("settings");
            Activity main = start.run(a -> a instanceof MainActivity && AppStart.shows(a, "Welcome.txt"), 120);
            // With no choice made yet, a roaming mobile network gives ALLOW, the baseline the
            // choices below change.
            connect(ConnectivityManager.TYPE_MOBILE, true);
            assertEquals(NetworkAccessPolicy.ALLOW, SyncApplication.getNetworkAccessPolicy());

            AppStart.drawer(main, main.getString(R.string.SIDEBAR_SETTINGS_TITLE));
            SettingsPreferenceActivity settings = (SettingsPreferenceActivity) start.until(
                a -> a instanceof SettingsPreferenceActivity && AppStart.shows(a, main.getString(R.string.NETWORK_CONNECTIVITY_TITLE)), 10);
            // a header without an icon of its own shows the default one
            ImageView icon = AppStart.views(settings.getListView()).stream()
                .filter(v -> v.getId() == R.id.title && main.getString(R.string.NETWORK_CONNECTIVITY_TITLE).contentEquals(((TextView) v).getText()))
                .map(v -> (ImageView) ((View) v.getParent()).findViewById(R.id.icon)).findFirst().get();
            // The icon is found as a sibling of the title whose text matches the header, so a
            // missing default would leave it with no drawable.
            assertNotNull(icon.getDrawable());
            AppStart.tap(settings.getWindow().getDecorView(), main.getString(R.string.NETWORK_CONNECTIVITY_TITLE));
            // the network choices show in place of the headers, until the person goes back
            start.until(a -> a == settings && AppStart.shows(a, main.getString(R.string.NETWORK_CONNECTIVITY_WIFI_ONLY)), 10);
            // Wi-Fi only on a roaming mobile network gives RADIO_DISABLED, while the same choice
            // on Wi-Fi gives ALLOW, so the policy depends on both the choice and the current
            // network.
            AppStart.tap(settings.getWindow().getDecorView(), main.getString(R.string.NETWORK_CONNECTIVITY_WIFI_ONLY));
            assertEquals(NetworkAccessPolicy.RADIO_DISABLED, SyncApplication.getNetworkAccessPolicy());
            connect(ConnectivityManager.TYPE_WIFI, false);
            assertEquals(NetworkAccessPolicy.ALLOW, SyncApplication.getNetworkAccessPolicy());
            connect(ConnectivityManager.TYPE_MOBILE, true);
            // Back on roaming mobile, Wi-Fi only is tapped again before the roaming option; with
            // that picked, roaming gives ROAMING_DISABLED and mobile without roaming gives ALLOW.
            AppStart.tap(settings.getWindow().getDecorView(), main.getString(R.string.NETWORK_CONNECTIVITY_WIFI_ONLY));
            AppStart.tap(settings.getWindow().getDecorView(), main.getString(R.string.CONNECTION_BLOCKED_ENABLE_ROAMING));
            assertEquals(NetworkAccessPolicy.ROAMING_DISABLED, SyncApplication.getNetworkAccessPolicy());
            connect(ConnectivityManager.TYPE_MOBILE, false);
            assertEquals(NetworkAccessPolicy.ALLOW, SyncApplication.getNetworkAccessPolicy());

            // Back returns from the network choices to the header list, which must show the
            // connectivity title again.
            settings.onBackPressed();
            start.until(a -> AppStart.shows(a, main.getString(R.string.NETWORK_CONNECTIVITY_TITLE)), 10);
            // Selecting the last position scrolls the list to its end so the Log out row is laid
            // out and can be tapped.
            settings.getListView().setSelection(settings.getListView().getCount() - 1);
            start.until(a -> a == settings && AppStart.shows(a, main.getString(R.string.LOG_OUT)), 10);
            AppStart.tap(settings.getWindow().getDecorView(), main.getString(R.string.LOG_OUT));
            start.until(a -> a instanceof OperatorLoginActivity, 30);
            // Log-out must leave the stored token empty, not merely show the sign-in screen.
            assertEquals("", ClientPreferences.getOneIdToken(main));
            start.leave(30);
        }
    }
}
