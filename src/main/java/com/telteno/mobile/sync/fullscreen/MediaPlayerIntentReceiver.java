/*
 * Turns two kinds of broadcasts into service commands for this app: audio becoming noisy shows a
 * short toast and sends a pause, and media button presses map to toggle, play, pause, stop, skip
 * or rewind actions. Each command is an intent with a fixed action string, limited by setPackage
 * to this app's own package.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Used to easily manage media buttons and audio focus events
 */
public class MediaPlayerIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
            // pause the music while headset is unplugged
            Intent i = new Intent(
                    "com.telteno.mobile.sync.action.Pause").setPackage(context.getPackageName());
            context.startService(i);

        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            // The key event is read from the EXTRA_KEY_EVENT extra that a media button broadcast
            // carries.
            KeyEvent event = (KeyEvent) intent
                    .getExtras().get(
                            Intent.EXTRA_KEY_EVENT);

            final int eventAction = event.getAction();
            // Only the key-down half of a press is handled, so each button press sends one command
            // rather than two.
            if (eventAction == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    // The headset hook and the play/pause key share the toggle action; any key not
                    // listed sends nothing.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        context.startService(new Intent(
                                "com.telteno.mobile.sync.action.TogglePlayback").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        context.startService(new Intent(
                                "com.telteno.mobile.sync.action.Play").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        context.startService(new Intent(
                                "com.telteno.mobile.sync.action.Pause").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        context.startService(new Intent(
                                "com.telteno.mobile.sync.action.Stop").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        context.startService(new Intent(
                                "com.telteno.mobile.sync.action.Skip").setPackage(context.getPackageName()));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        context.startService(new Intent(
                                "com.telteno.mobile.sync.action.Rewind").setPackage(context.getPackageName()));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
