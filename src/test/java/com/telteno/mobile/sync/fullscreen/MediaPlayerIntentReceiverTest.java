/*
 * Checks that MediaPlayerIntentReceiver turns a media button broadcast carrying a key-down
 * play/pause event into a started service whose action is the toggle playback action.
 */
package com.telteno.mobile.sync.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerIntentReceiverTest {

    /** The play/pause key reaches the player service as its toggle command. */
    @Test
    public void playPauseKeyTogglesPlayback() {
        Application app = RuntimeEnvironment.getApplication();
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // Earlier started services are cleared, so the next started service read is the one the
        // receiver starts.
        shadowOf(app).clearStartedServices();
        new MediaPlayerIntentReceiver().onReceive(app, press);
        assertEquals("com.telteno.mobile.sync.action.TogglePlayback", shadowOf(app).getNextStartedService().getAction());
    }
}
