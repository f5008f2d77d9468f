package com.telteno.mobile.sync.onboarding;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cross-fades pages in place instead of sliding them.
 */
public final class FadePageTransformer implements ViewPager.PageTransformer {
    
    /**
     * Fade fragments in and out based on position
     */
    @Override
    public final void transformPage(View view, float position) {
        
        // Position is relative to the current page: 0 is centred, and -1 or 1 is one full page
        // away.
        int pageWidth = view.getWidth();
        
        // For position -1 to 0 the alpha is 1+position. At -0.25 that gives 0.75. For 0 to 1 the
        // page is pinned in place while alpha goes to 1-position.
        if (position < -1.0f) {
            
            // This page is way off-screen to the left.
            view.setAlpha(0);
            
        } else if (position <= 0.0f) {
            
            // Fade in
            view.setAlpha(1.0f + position);
            
        } else if (position <= 1.0f) {
            
            // Fade out
            view.setAlpha(1.0f - position);
            
            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);
            
        } else {
            
            // This page is way off-screen to the right.
            view.setAlpha(0);
            
        }
    }
}
