package com.telteno.mobile.sync.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public abstract class AnimationUtils2 {

    /**
     * Starts a blinking animation on a status icon, shown while its operation is pending; it runs
     * until clearAnimation.
     */
    public static void startAnimation(View view) {
        final Animation blink = new AlphaAnimation(1.0f, 0.2f);
        // Fades from full to 20% opacity in 600 ms and back again, so one blink takes 1.2 s.
        blink.setDuration(600);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
    }
}
