package com.telteno.mobile.sync.cast;

/**
 * Adapter implementation for visibility listener.
 *
 */
final class CastVisibilityAdapter implements CastVisibilityListener {
    
    /** Cast fragment to be controlled. */
    final CastFragment fragment;
    
    /**
     * Constructor.
     * @param cast fragment to be controlled
     */
    CastVisibilityAdapter(CastFragment cast) {
        fragment = cast;
    }
    
    @Override
    public final void onVisibilityChanged(int visibility) {
        // Stored on the fragment before the menu refresh so that refresh can read the new
        // visibility.
        fragment.menuVisibility = visibility;
        fragment.updateCastVisibility();
    }
    
    @Override
    public final void onCastReady() {
        // inform parent activity so user content can be casted if the user has instructed so
        if (fragment.callback != null) {
            // A ready cast device goes to the host as onCastUnavailable, letting it retry a cast
            // the user already asked for.
            fragment.callback.onCastUnavailable();
        }
    }
}
