/*
 * Tracks discovered media routes and turns their count into a View visibility value. It reports
 * that value to a CastVisibilityListener when the first route appears or the last one disappears.
 * Selecting a route hands the route's device to the cast manager from ChromecastManager.
 * Unselecting clears the device and calls that same manager, logging any exception instead of
 * throwing it.
 */
package com.telteno.mobile.sync.cast.casting;

import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.view.View;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cast.CastVisibilityListener;
import com.google.android.gms.cast.CastDevice;
import com.google.sample.castcompanionlibrary.cast.l;

import static com.telteno.mobile.sync.util.Logger.logDebug;
import static com.telteno.mobile.sync.util.Logger.logError;

/**
 * Listen for Google Cast devices and send signal to listener when visibility changes
 */
public class CastRouteCallback extends MediaRouter.Callback {
    private static final String tag = CastRouteCallback.class.getSimpleName();

    /**
     * Number of currently known routes; only the moves from zero to one and from one back to zero
     * change connectionState.
     */
    private int routeCount = 0;
    private CastDevice device = null;
    private int connectionState = View.GONE;
    private CastVisibilityListener listener = null;

    public final int getRouteCount() {
        return routeCount;
    }

    /**
     * Returns the current state so a listener registered after routes were found can apply VISIBLE
     * or GONE at once; passing null stops notifications.
     */
    public final int setListener(CastVisibilityListener listener) {
        this.listener = listener;
        return this.connectionState;
    }

    @Override
    public void onRouteAdded(MediaRouter router, RouteInfo info) {
        super.onRouteAdded(router, info);
        logDebug(tag, "onRouteAdded");

        // Without a listener the state is still recorded so a later listener can sync.
        if (++routeCount == 1) {
            this.connectionState = View.VISIBLE;
            if (listener == null) {
                logDebug(tag, "No listener for route change.");
            } else {
                this.listener.onVisibilityChanged(this.connectionState);
            }
        }
    }

    @Override
    public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        super.onRouteRemoved(router, route);
        logDebug(tag, "onRouteRemoved");

        // Only removal of the last route (1 to 0) sets GONE and notifies the listener if one is
        // set; other removals are just logged.
        if (--routeCount == 0) {
            this.connectionState = View.GONE;
            if (listener != null) {
                this.listener.onVisibilityChanged(this.connectionState);
            }
        }
    }

    @Override
    public void onRouteSelected(MediaRouter router, RouteInfo route) {
        super.onRouteSelected(router, route);
        logDebug(tag, "onRouteSelected");
        this.device = CastDevice.b(route.getExtras());
        try {
            ChromecastManager.getCastManager(SyncApplication.getAppContext()).a(this.device, false);
        } catch (com.google.sample.castcompanionlibrary.cast.b.a e) {
            logError(tag, "Failed to get cast manager -instance: " + e.getMessage());
        }
    }

    @Override
    public void onRouteUnselected(MediaRouter router, RouteInfo info) {
        super.onRouteUnselected(router, info);
        logDebug(tag, "onRouteUnselected: info=" + info);
        this.device = null;

        // close connection to application running in Chromecast media player
        try {
            // Every Exception is caught here, so a failure in getting or using the manager only
            // produces a log entry.
            final l castManager = ChromecastManager.getCastManager(SyncApplication.getAppContext());
            if (castManager != null) {
                castManager.r();
            }
        } catch (final Exception e) {
            logError(tag, "Failed to stop remote application: " + e.getMessage());
        }
    }
}
