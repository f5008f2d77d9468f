/*
 * Meant to be posted as a task. It reads ChromecastManager.visibilityListener when it runs, so
 * whichever listener is registered at that moment receives onCastReady.
 */
package com.telteno.mobile.sync.cast.casting;

/**
 * Notifies the cast listener, if one is set.
 */
final class CastStopRunnable implements Runnable {
    final ChromecastCallback session;

    CastStopRunnable(ChromecastCallback session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (ChromecastManager.visibilityListener != null) {
            ChromecastManager.visibilityListener.onCastReady();
        }
    }
}
