/*
 * Builds cast media info for a video or audio item using its PlaybackScheduler's stream URL and
 * hands it to the shared static castManager, recording launchDate and setting imageCast. Other
 * failures are retried by reposting this runnable on retryHandler while retryCount lasts. An
 * IllegalArgumentException or running out of retries opens an error dialog activity when an
 * activity is available.
 */
package com.telteno.mobile.sync.cast.casting;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.google.android.gms.cast.s;
import com.google.sample.castcompanionlibrary.cast.l;

import java.util.Date;

import static com.telteno.mobile.sync.cast.casting.ChromecastManager.TAG;
import static com.telteno.mobile.sync.cast.casting.ChromecastManager.buildAudioInfo;
import static com.telteno.mobile.sync.cast.casting.ChromecastManager.buildVideoInfo;
import static com.telteno.mobile.sync.cast.casting.ChromecastManager.castManager;
import static com.telteno.mobile.sync.cast.casting.ChromecastManager.imageCast;
import static com.telteno.mobile.sync.cast.casting.ChromecastManager.launchDate;
import static com.telteno.mobile.sync.cast.casting.ChromecastManager.retryCount;
import static com.telteno.mobile.sync.cast.casting.ChromecastManager.startDelay;
import static com.telteno.mobile.sync.util.Logger.logError;

/**
 * Handle media file playback Chromecast task
 */
final class PlaybackRunnable implements Runnable {
    final PlaybackScheduler parent;
    final ContentMedia media;

    PlaybackRunnable(PlaybackScheduler parent, ContentMedia media) {
        this.parent = parent;
        this.media = media;
    }

    @Override
    public final void run() {
        // cast video or audio from remote device
        if (media == null) {
            // A null item, which a MediaUrlListener receives when the stream URL fetch fails, ends
            // the task with no dialog or retry.
            return;
        }
        try {
            s mediaInfo = null;
            // Only video and audio produce media info; other types leave mediaInfo null.
            switch (media.type) {
                case MEDIA_VIDEO:
                    mediaInfo = buildVideoInfo(media, parent.mediaUrl);
                    break;
                case MEDIA_AUDIO:
                    mediaInfo = buildAudioInfo(media, parent.mediaUrl);
                    break;
            }
            if (media != null) {
                castManager.a(mediaInfo);
                launchDate = new Date();
                // PlaybackScheduler reads launchDate to compute startDelay before the next
                // playback.
                imageCast = true;

                if (1 == mediaInfo.d().a() || 3 == mediaInfo.d().a()) {
                    l.a(parent.activity, mediaInfo, 0, true);
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException is not retried; the error dialog is shown at once.
            logError(TAG, "IllegalArgumentException while starting playback on Chromecast device: "
                    + media.title + "ERR: " + e);
            if (parent.activity != null) {
                parent.activity.startActivity(DialogActivity.createDetailedErrorIntent(parent.activity,
                        parent.activity.getString(R.string.CAST_ERROR_TITLE),
                        parent.activity.getString(R.string.CAST_ERROR_FAILED_TO_PLAY_LABEL_ANDROID), null));
            }
        } catch (Exception e) {
            logError(TAG, "Failed to start playback on Chromecast device: "
                    + media.title + "ERR: " + e);
            imageCast = false;

            // launchDate is set 500 ms ahead, so startDelay comes to about 500 + 500 = 1000 ms,
            // less the few ms between the two Date reads. Math.max keeps it from going negative.
            launchDate = new Date(new Date().getTime() + 500);
            startDelay = Math.max(0L, launchDate.getTime() - new Date().getTime() + 500);

            // Each retry decrements the shared retryCount, and at 0 the dialog is shown instead;
            // PlaybackScheduler resets the count before the first attempt.
            if (retryCount > 0) {
                --retryCount;
                logError(TAG, "Delaying loading due to exception " + startDelay
                        + " Retry count " + retryCount);
                parent.manager.retryHandler.postDelayed(this, startDelay);
            } else if (parent.activity != null) {
                parent.activity.startActivity(DialogActivity.createDetailedErrorIntent(parent.activity,
                        parent.activity.getString(R.string.CAST_ERROR_TITLE),
                        parent.activity.getString(R.string.CAST_ERROR_FAILED_TO_PLAY_LABEL_ANDROID), null));
            }
        }
    }
}
