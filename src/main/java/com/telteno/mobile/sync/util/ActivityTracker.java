/*
 * Tracks the resumed activity through the lifecycle callbacks: onActivityResumed records the
 * activity's hash code, onActivityPaused clears it, and the other callbacks do nothing.
 */
package com.telteno.mobile.sync.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Remembers the identity hash of the resumed activity; 0 while none is resumed.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private int resumedActivityHash;

    public int getResumedActivityHash() {
        return resumedActivityHash;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivityHash = activity.hashCode();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the recorded one, so a pause that arrives after
        // the next activity's resume keeps the newer value.
        if (resumedActivityHash == activity.hashCode()) {
            resumedActivityHash = 0;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
