// Stand-in for mediarouter-v7's MediaRouter (not served here): discovers no route unless a test adds one.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    private static MediaRouter instance;

    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<Callback, MediaRouteSelector>();
    private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
    private RouteInfo selected;

    /**
     * The context is neither checked nor used here, unlike the library, which throws on a null
     * context.
     */
    public static MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /** Registers (or re-registers with a new selector) a callback; the flags only ask for scanning. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        // The flags are ignored here; in the library they steer discovery and which route events a
        // callback receives.
        callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** For tests: a device offering the given control category appears. */
    public RouteInfo addRoute(String controlCategory, Bundle extras) {
        RouteInfo route = new RouteInfo(controlCategory, extras);
        routes.add(route);
        for (Callback callback : listeners(route)) {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    /** For tests: the device goes away (unselected first if it was selected). */
    public void removeRoute(RouteInfo route) {
        if (route == selected) {
            unselect(0);
        }
        if (routes.remove(route)) {
            for (Callback callback : listeners(route)) {
                callback.onRouteRemoved(this, route);
            }
        }
    }

    public void selectRoute(RouteInfo route) {
        if (route != selected) {
            unselect(0);
            selected = route;
            for (Callback callback : listeners(route)) {
                callback.onRouteSelected(this, route);
            }
        }
    }

    /**
     * The reason is ignored and no route is selected afterwards, unlike the library, which falls
     * back to its default route.
     */
    public void unselect(int reason) {
        RouteInfo route = selected;
        if (route != null) {
            selected = null;
            for (Callback callback : listeners(route)) {
                callback.onRouteUnselected(this, route);
            }
        }
    }

    /** Callbacks hear only of routes that match their selector. */
    private List<Callback> listeners(RouteInfo route) {
        List<Callback> result = new ArrayList<Callback>();
        for (Map.Entry<Callback, MediaRouteSelector> entry : callbacks.entrySet()) {
            if (entry.getValue().hasControlCategory(route.controlCategory)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public static final class RouteInfo {
        final String controlCategory;
        private final Bundle extras;

        RouteInfo(String controlCategory, Bundle extras) {
            this.controlCategory = controlCategory;
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
