package com.telteno.mobile.sync.actionbar;

import android.app.Activity;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.MediaPickListener;

/**
 * Opens the media picked in the action bar path view in the main activity.
 */
final class MainActivityMediaListener implements MediaPickListener {
    final Activity activity;
    
    MainActivityMediaListener(final Activity activity) {
        this.activity = activity;
    }
    
    /**
     * The cast assumes the listener only ever receives a MainActivity; any other activity throws
     * ClassCastException.
     */
    @Override
    public void onMediaPicked(final ContentMedia media) {
        ((MainActivity) activity).openMedia(media);
    }
}
