/*
 * Runs the whole app under Robolectric against a stub server started once for the class, using
 * AppStart to launch it and follow its activities to the main screen. Each test changes one user's
 * account on the server, moves the main looper's clock forward so the app's periodic work sees the
 * change, asserts on the texts of the posted notifications and then leaves the app so its last
 * requests end.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.telteno.mobile.sync.login.OperatorLoginActivity;
import com.telteno.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Account states the stand-in server reports, as the user meets them from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountStateTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Both tests share this server; they sign in different users (reader and payer).
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void anAccountTurnedReadOnlyGetsTheMigrationNoticeAndIsLoggedOut() throws Exception {
        AppStart start = new AppStart("reader");
        // run returns once MainActivity is on top and throws an AssertionError if that takes over
        // 120 seconds.
        start.run(a -> a instanceof MainActivity, 120);
        server.setReadOnly("reader", true);

        // an hour on, the app renews its ticket, which now says read only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        start.until(a -> a instanceof OperatorLoginActivity, 60);

        Application app = RuntimeEnvironment.getApplication();
        // The notification text is the title and the message joined by a colon and a space.
        assertTrue(notificationTexts().contains(app.getString(R.string.ALERT_READ_ONLY_MIGRATION_TITLE_ANDROID) + ": "
                + app.getString(R.string.ALERT_READ_ONLY_MIGRATION_MESSAGE)));
        // leave returns only once no activity is live and the backend reports no pending request,
        // so the next test meets a quiet app.
        start.leave(30);
    }

    @Test
    public void aSubscriptionEndingWithinANagGateGetsTheNagNotification() throws Exception {
        // Five days ahead of now, in milliseconds, set before the app starts.
        server.setSubscriptionEnd("payer", System.currentTimeMillis() + 5 * 86400000L);
        AppStart start = new AppStart("payer");
        start.run(a -> a instanceof MainActivity, 120);

        // the account poll (every 10 minutes) reads the end date; 5 days left passes the 7-day gate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        start.until(a -> !notificationTexts().isEmpty(), 30);

        // The list must equal exactly the one label, so any further notification fails the test.
        assertEquals(List.of(RuntimeEnvironment.getApplication().getString(R.string.SUBSCRIPTION_RUNNING_OUT_OF_LABEL)), notificationTexts());
        start.leave(30);
    }

    private static List<String> notificationTexts() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        // String.valueOf turns a missing EXTRA_TEXT into "null" instead of throwing, so every
        // notification the shadow manager holds adds one entry.
        for (Notification n : shadowOf(manager).getAllNotifications()) texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }
}
