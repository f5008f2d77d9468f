package com.telteno.mobile.sync.cast;

import android.view.Menu;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Cast client callback interface for updating cast visibility and keeping the object reference edit safe.
 *
 */
public interface CastHost {
    /**
     * Callback called when cast device is found but the media cannot be casted due to e.g. unavailable media object -
     * retry if casting was instructed.
     */
    void onCastUnavailable();
    
    /**
     * Gets currently available content media. Might return null e.g. when activity has some other task assigned.
     * @return the media to cast or <code>null</code>
     */
    ContentMedia getCastMedia();
    
    /**
     * Callback containing menu of current activity.
     * @return the menu requested or <code>null</code> if the activity is not able to provide it
     */
    Menu getMenu();
    
}
