/*
 * Checks whether opening Settings reaches each tracker's receiver on a StubServer, which is
 * started before each test and stopped after it, so every test reads a server of its own. With the
 * answer yes, an install-referrer broadcast and a Settings visit must reach all three receivers
 * with the campaign values. With no, none of the Settings events may arrive. With yes, an uncaught
 * exception must be tracked once with its message. received reads back what a receiver path has
 * kept.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telteno.mobile.sync.preference.SettingsPreferenceActivity;
import com.telteno.stubserver.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Usage statistics from the app's start: the person's answer to the usage-statistics question decides whether opening
 * Settings reaches the stand-in through each tracker (F-Stats at /stats, DataPipeline at /telemetry/v2, the measurement
 * SDK's hits at /b/ss).
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void withYesOpeningSettingsAndTheInstallReferrerReachEachTracker() throws Exception {
        // the store's broadcast at install, before the first start
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
            .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("referrer", "utm_source=store&utm_campaign=spring"));
        AppStart start = new AppStart("stats-yes");

        AppStart.drawer(start.run(a -> a instanceof MainActivity, 120), RuntimeEnvironment.getApplication().getString(R.string.SIDEBAR_SETTINGS_TITLE));
        start.until(a -> a instanceof SettingsPreferenceActivity, 30);

        // await polls all three receivers together, so the test waits until each has the Settings
        // visit before checking the campaign values.
        StandIn.await(() -> received("/stats").contains("\"can.pathing\":\"view configuration\"")
            && received("/telemetry/v2").contains("\"view_id\":\"configuration\"")
            && received("/b/ss").contains("\"c.can.pathing\":\"view configuration\""));
        assertTrue(received("/stats").contains("\"can.campaignname\":\"spring\""));
        assertTrue(received("/b/ss").contains("\"c.can.campaignsource\":\"store\""));
        assertTrue(received("/telemetry/v2").contains("utm_campaign=spring"));
        start.leave(30);
    }

    @Test
    public void withNoNothingOfTheUseReachesTheStandIn() throws Exception {
        AppStart start = new AppStart("stats-no");
        // Putting the tracking question's title in start.declined is how this test gives the
        // answer no.
        start.declined.add(RuntimeEnvironment.getApplication().getString(R.string.APP_TRACKING_TITLE_ANDROID));

        AppStart.drawer(start.run(a -> a instanceof MainActivity, 120), RuntimeEnvironment.getApplication().getString(R.string.SIDEBAR_SETTINGS_TITLE));
        start.until(a -> a instanceof SettingsPreferenceActivity, 30);
        // The negative checks run after the app is left, so they cover everything sent during the
        // session.
        start.leave(30);

        assertFalse(received("/stats").contains("\"can.pathing\":\"view configuration\""));
        assertFalse(received("/telemetry/v2").contains("\"view_id\":\"configuration\""));
        assertFalse(received("/b/ss").contains("\"c.can.pathing\":\"view configuration\""));
    }

    @Test
    public void withYesAnUncaughtExceptionIsTrackedOnceWithItsMessage() throws Exception {
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // A do-nothing default handler is set before the app starts, and the handler in place
        // after startup is called directly, so the crash path runs without ending the test;
        // finally puts back the host's handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        try {
            AppStart start = new AppStart("stats-crash");
            start.run(a -> a instanceof MainActivity, 120);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Disk went away"));

            StandIn.await(() -> received("/stats").contains("\"can.crash\":\"Disk went away\""));
            // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
            // occurrences exactly: a body with one crash entry splits into 2 pieces, giving 1.
            assertEquals(1, received("/stats").split("\"can.pathing\":\"crash\"", -1).length - 1);
            start.leave(30);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }

    /** What the stand-in's receiver at path has kept, as its JSON answer. */
    private String received(String path) {
        try {
            return new String(new URL("http://127.0.0.1:" + server.port() + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // received throws only unchecked exceptions so it can be called inside the
            // BooleanSupplier lambdas passed to await, which cannot throw checked ones.
            throw new UncheckedIOException(e);
        }
    }
}
