/*
 * Starts casting one media item unless the cast device is unavailable or
 * ChromecastManager.resumeCasting handles the item. Otherwise it logs the receiver's status and
 * cancels any pending image load and token fetch held by the manager. It then starts a fresh
 * CastTokenFetcher whose AuthTokenCallback does the actual cast, reading this runnable's fields
 * later.
 */
package com.telteno.mobile.sync.cast.casting;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;

import static com.telteno.mobile.sync.util.Logger.logDebug;
import static com.telteno.mobile.sync.util.Logger.logError;
import static com.telteno.mobile.sync.util.Logger.logVerbose;
import static com.telteno.mobile.sync.util.Logger.logWarn;

/**
 * Handle content casting Chromecast task
 */
final class CastContentRunnable implements Runnable {
    final ChromecastManager manager;
    final FragmentActivity activity;
    final ContentMedia media;

    CastContentRunnable(ChromecastManager manager, FragmentActivity activity, ContentMedia media) {
        this.manager = manager;
        this.activity = activity;
        this.media = media;
    }

    @Override
    public final void run() {
        // fetch token
        if (!manager.isCastAvailable()) {
            logError(ChromecastManager.TAG, "Chromecast is not connected.");
        } else if (!ChromecastManager.resumeCasting((Activity) activity, media)) {
            ChromecastManager.castManager.a(activity);
            final String status = ChromecastManager.castManager.K();
            logDebug(ChromecastManager.TAG, "castContent: receiver app status: " + status);
            // A null status or "Ready To Cast" is logged as ready. A status beginning with "Now
            // Casting" only triggers a warning with the text after the first colon, and casting
            // still proceeds.
            if (status == null || status.equals("Ready To Cast")) {
                logVerbose(ChromecastManager.TAG, "ready to cast");
            } else if (status.startsWith("Now Casting")) {
                if (!ChromecastManager.imageCast) {
                    logWarn(ChromecastManager.TAG, "castContent, remote player already playing: " + status.substring(status.indexOf(':') + 1).trim());
                } else {
                    logWarn(ChromecastManager.TAG, "castContent, local player already playing: " + status.substring(status.indexOf(':') + 1).trim());
                }
            }

            // Cancelling both pending operations keeps an earlier request from completing after
            // this new one starts.
            if (manager.imageLoader != null) {
                manager.imageLoader.cancel();
            }

            if (manager.companionListener != null) {
                manager.companionListener.cancel();
            }

            logDebug(ChromecastManager.TAG, "About to cast " + media.path);

            // The fetcher is stored on the manager so the next run can cancel it.
            manager.companionListener = new CastTokenFetcher();
            manager.companionListener.fetchToken(media, new AuthTokenCallback(this));
        }
    }
}
