package com.telteno.mobile.sync.cast;

/**
 * Callback interface for casting visibility representation.
 *
 */
public interface CastVisibilityListener {
    
    /**
     * Called when visibility status of cast button has changed.
     * @param visibility the new visibility
     */
    void onVisibilityChanged(int visibility);
    
    /**
     * Called when casting has been initialized, ie. status has been determined. Can be used to retry casting if
     * user has instructed it.
     */
    void onCastReady();
}
