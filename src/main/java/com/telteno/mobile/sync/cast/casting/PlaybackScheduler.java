/*
 * Receives the fetched media item and schedules a PlaybackRunnable on the manager's retryHandler.
 * It passes itself so the runnable can read the stream URL and activity.
 */
package com.telteno.mobile.sync.cast.casting;

import android.app.Activity;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.util.Date;

/**
 * Schedule playback task
 */
final class PlaybackScheduler implements MediaUrlListener {
    final ChromecastManager manager;
    final String mediaUrl;
    final Activity activity;

    PlaybackScheduler(ChromecastManager manager, String mediaUrl, Activity activity) {
        this.manager = manager;
        this.mediaUrl = mediaUrl;
        this.activity = activity;
    }

    @Override
    public final void onMediaUrlReceived(ContentMedia content) {
        // Removing every pending callback drops retries left from an earlier playback before the
        // count is reset and the new task is posted with no delay.
        manager.retryHandler.removeCallbacksAndMessages(null);

        ChromecastManager.startDelay = Math.max(0L, ChromecastManager.launchDate.getTime() - new Date().getTime() + 500);
        ChromecastManager.resetRetryCount();
        final PlaybackRunnable task = new PlaybackRunnable(this, content);
        manager.retryHandler.postDelayed(task, 0);
    }
}
