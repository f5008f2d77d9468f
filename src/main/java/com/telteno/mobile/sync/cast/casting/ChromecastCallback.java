package com.telteno.mobile.sync.cast.casting;

import android.os.Handler;

import com.telteno.mobile.sync.util.Logger;
import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Cast companion library callback tracking the receiver application state.
 *
 */
final class ChromecastCallback extends com.google.sample.castcompanionlibrary.cast.a.d {
    
    ChromecastCallback() {
        super();
    }
    
    @Override
    public final void a(ApplicationMetadata appMetaData, String applicationStatus, final boolean controlless) {
        super.a(appMetaData, applicationStatus, controlless);
        
        // The stop work is posted instead of run inside the library callback, so it runs after
        // this callback returns.
        Handler appHandler = new Handler();
        CastStopRunnable cr = new CastStopRunnable(this);
        appHandler.post(cr);
    }
    
    @Override
    public final void a(String status) {
        super.a(status);
        
        // if current status indicates media player is running, log it.
        // If status is missing or ready, nothing is being cast
        if (status != null && status.startsWith("Now Casting")) {
            Logger.logDebug(ChromecastManager.TAG, "remote player playing: " + status.substring(status.indexOf(':') + 1).trim());
        } else if (status == null || status.equals("Ready To Cast")) {
            ChromecastManager.imageCast = false;
        }
    }
    
}
