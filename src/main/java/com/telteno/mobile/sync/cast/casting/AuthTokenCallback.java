/*
 * Receives the result of a token fetch started by CastContentRunnable. It uses that runnable's
 * manager, activity and media to cast by media type, and records the attempt time in
 * ChromecastManager.lastCastDate.
 */
package com.telteno.mobile.sync.cast.casting;

import android.view.View;

import java.util.Date;

import static com.telteno.mobile.sync.cast.casting.ChromecastManager.findCastButton;
import static com.telteno.mobile.sync.cast.casting.ChromecastManager.lastCastDate;
import static com.telteno.mobile.sync.util.Logger.logDebug;
import static com.telteno.mobile.sync.util.Logger.logError;

// token fetch callback
final class AuthTokenCallback implements AuthTokenListener {
    final CastContentRunnable parent;

    AuthTokenCallback(CastContentRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onTokenReceived(String token) {
        if (token == null) {
            logError(ChromecastManager.TAG, "Could not retrieve derived auth token.");

            // A null token means the fetch failed, and lastCastDate is set 2500 ms into the future
            // rather than to now.
            lastCastDate = new Date(new Date().getTime() + 2500);
        } else {

            // cast image from local activity or play media in remote device
            switch (parent.media.type) {
                case MEDIA_IMAGE:
                    final View parentView = findCastButton(parent.activity);
                    // Images are cast only when the activity's cast button view is found and the
                    // activity is not finishing, because the dialog factory is attached to that
                    // view.
                    if (parentView != null && !parent.activity.isFinishing()) {
                        parent.manager.attachDialogFactory(parentView);
                        parent.manager.castImage(parent.media, token);
                    }
                    break;
                case MEDIA_AUDIO:
                case MEDIA_VIDEO:
                    ChromecastManager.castWithStreamUrl(parent.manager, parent.activity, parent.media, token);
                    break;
                default:
                    logDebug(ChromecastManager.TAG, "Casting " + parent.media.type.name() + " not supported.");
                    break;
            }

            // Reached for every non-null token, including unsupported types and skipped images.
            lastCastDate = new Date();
        }
    }
}
