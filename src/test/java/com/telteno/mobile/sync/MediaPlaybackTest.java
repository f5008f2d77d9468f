package com.telteno.mobile.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.r;
import com.google.sample.castcompanionlibrary.cast.l;
import com.telteno.mobile.sync.cast.casting.ChromecastManager;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.fullscreen.FullScreenMediaActivity;
import com.telteno.mobile.sync.fullscreen.FullScreenMediaFragment;
import com.telteno.mobile.sync.fullscreen.FullScreenVideoFragment;
import com.telteno.mobile.sync.fullscreen.MediaPlayerService;
import com.telteno.stubserver.StubServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Music and video the user has in the cloud, played as the person plays them: from the main screen, the file, then
 * its play icon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlaybackTest {

    private static final String FOLDER = "/me/files/devices/Web/";

    /** Starts the app, opens the file and taps its play icon; returns the screen the app goes to. */
    private static Activity play(AppStart start, String name, Class<? extends Activity> screen) throws Exception {
        AppStart.tap(start.run(a -> a instanceof MainActivity && AppStart.shows(a, name), 120), name);
        start.until(a -> a instanceof FullScreenActivity, 30).findViewById(R.id.fullscreenPlayIcon).performClick();
        return start.until(screen::isInstance, 30);
    }

    private static FullScreenMediaFragment player(Activity screen) {
        return (FullScreenMediaFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("media.fragment.tag");
    }

    /** The one URL the device streamed is the stand-in's data URL of the file, and it gave the file's bytes. */
    private static void assertStreamed(AppStart start, String name, String content) {
        Map.Entry<String, byte[]> stream = start.streamed.entrySet().iterator().next();
        assertTrue(stream.getKey(), stream.getKey().startsWith("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/v2/data" + FOLDER + name + "?"));
        assertArrayEquals(content.getBytes(StandardCharsets.UTF_8), stream.getValue());
    }

    @Test
    public void musicStreamsFromTheServerAndPlaysOnInTheBackground() throws Exception {
        String song = "ID3 a song the user has in the cloud";
        try (StandIn server = new StandIn("listener")) {
            server.put(FOLDER + "Song.mp3", song);
            AppStart start = new AppStart("listener");
            MediaPlayerService service = start.bindable(MediaPlayerService.class);

            Activity screen = play(start, "Song.mp3", FullScreenMediaActivity.class);
            start.until(a -> a == screen && player(a).isPlaying(), 30);
            assertStreamed(start, "Song.mp3", song);
            AppStart.screenshot(screen, "music");

            // Home: the service plays on, with its notification
            start.home();
            assertNotNull(shadowOf(service).getLastForegroundNotification());
            assertTrue(service.isPlaying());

            // back in the app, Back leaves the player for the file's page, which still draws once the controls fade
            start.until(a -> a == screen, 10);
            screen.onBackPressed();
            long back = SystemClock.uptimeMillis();
            AppStart.screenshot(start.until(a -> a instanceof FullScreenActivity && SystemClock.uptimeMillis() > back + 5000, 30), "music-back");
            start.leave(30);
        }
    }

    @Test
    public void theHeadsetsPlayPauseKeyAndUnpluggedHeadphonesReachThePlayer() throws Exception {
        try (StandIn server = new StandIn("headset")) {
            server.put(FOLDER + "Tune.mp3", "ID3 a tune of the user's own");
            AppStart start = new AppStart("headset");
            start.bindable(MediaPlayerService.class);
            Activity screen = play(start, "Tune.mp3", FullScreenMediaActivity.class);
            start.until(a -> player(screen).isPlaying(), 30);

            // the host hands the key presses and the unplugging to the app's receiver of them (the manifest's)
            Context app = RuntimeEnvironment.getApplication();
            Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            app.sendBroadcast(key);
            start.until(a -> !player(screen).isPlaying(), 10);
            app.sendBroadcast(key);
            start.until(a -> player(screen).isPlaying(), 10);
            app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setPackage(app.getPackageName()));
            start.until(a -> !player(screen).isPlaying(), 10);
            start.leave(30);
        }
    }

    @Test
    public void videoOpensThePlayerWithItsStream() throws Exception {
        // an MP4 track header (tkhd) of a 320 x 256 picture
        String clip = "\0\0\0\134tkhd" + "\0".repeat(76) + "\1\100\0\0\1\0\0\0";
        try (StandIn server = new StandIn("viewer")) {
            server.put(FOLDER + "Clip.mp4", clip);
            AppStart start = new AppStart("viewer");

            Activity screen = play(start, "Clip.mp4", FullScreenMediaActivity.class);
            start.until(a -> a == screen && player(a).isPlaying(), 30);
            assertTrue(player(screen) instanceof FullScreenVideoFragment);
            assertStreamed(start, "Clip.mp4", clip);
            start.leave(30);
        }
    }

    @Test
    public void castingHandsTheCastDeviceTheStream() throws Exception {
        newProcess();
        try (StandIn server = new StandIn("caster")) {
            server.put(FOLDER + "Song.mp3", "ID3 a song to cast");
            // the device has Play services
            PackageInfo services = new PackageInfo();
            services.packageName = "com.google.android.gms";
            services.applicationInfo = new ApplicationInfo();
            services.applicationInfo.packageName = services.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
            AppStart start = new AppStart("caster");
            Activity main = start.run(a -> a instanceof MainActivity && AppStart.shows(a, "Song.mp3"), 120);

            // a cast device comes in reach and the person picks it
            Bundle tv = new Bundle();
            tv.putString(CastDevice.EXTRA_CAST_DEVICE_ID, "tv");
            MediaRouter router = MediaRouter.getInstance(main);
            router.selectRoute(router.addRoute(r.a(main.getString(R.string.CHROMECAST_RECEIVER_APP_ID)), tv));

            AppStart.tap(main, "Song.mp3");
            start.until(a -> a instanceof FullScreenActivity, 30).findViewById(R.id.fullscreenPlayIcon).performClick();
            l cast = l.d(main);
            start.until(a -> cast.C() != null, 30);
            String url = cast.C().getContentId();
            assertTrue(url, url.startsWith("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/v2/data" + FOLDER + "Song.mp3?"));
            start.leave(30);
        } finally {
            newProcess();
        }
    }

    /**
     * The cast state the app keeps for its process starts unset, as in a new process (Robolectric keeps the app's
     * static fields from one test to the next).
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(ChromecastManager.class, "playServicesStatus", -1);
        ReflectionHelpers.setStaticField(ChromecastManager.class, "mediaRouter", null);
        ReflectionHelpers.setStaticField(ChromecastManager.class, "castManager", null);
        ReflectionHelpers.setStaticField(MediaRouter.class, "instance", null);
        ReflectionHelpers.setStaticField(l.class, "instance", null);
    }
}
