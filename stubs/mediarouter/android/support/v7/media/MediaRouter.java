// Stand-in for mediarouter-v7 (android.support.v7.media.MediaRouter): finds no media route unless a test adds
// one with addStandInRoute (and removes it with removeStandInRoute); callbacks whose selector matches the
// route's categories are told on the main looper, and a callback added later is told of the routes there are.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    /** Route events. */
    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {}

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {}

        public void onRouteChanged(MediaRouter router, RouteInfo route) {}
    }

    /** A media route: its id, name, control categories and extras. */
    public static final class RouteInfo {
        private final String mId;
        private final String mName;
        private final List<String> mControlCategories;
        private final Bundle mExtras;

        /** Stand-in, for tests: a route to add with addStandInRoute. */
        public RouteInfo(String id, String name, List<String> controlCategories, Bundle extras) {
            mId = id;
            mName = name;
            mControlCategories = Collections.unmodifiableList(new ArrayList<>(controlCategories));
            mExtras = extras;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public List<String> getControlCategories() {
            return mControlCategories;
        }

        public Bundle getExtras() {
            return mExtras;
        }
    }

    private static MediaRouter sInstance;
    private static final List<RouteInfo> sRoutes = new CopyOnWriteArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Callback, MediaRouteSelector> mCallbacks = new ConcurrentHashMap<>();

    private MediaRouter() {}

    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        // flags are ignored and any thread may call; mediarouter uses flags to drive discovery and
        // throws IllegalStateException off the main thread.
        boolean isNew = !mCallbacks.containsKey(callback);
        mCallbacks.put(callback, selector);
        // Only this stub tells a new callback of routes already there; mediarouter's addCallback
        // sends no events for existing routes.
        if (isNew) {
            for (RouteInfo route : sRoutes) {
                tell(callback, selector, route, 0);
            }
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /** Stand-in, for tests: a route appears (or changes, when one with its id is there). */
    public static void addStandInRoute(RouteInfo route) {
        RouteInfo old = find(route.getId());
        if (old != null) {
            sRoutes.set(sRoutes.indexOf(old), route);
        } else {
            sRoutes.add(route);
        }
        MediaRouter router = sInstance;
        if (router != null) {
            router.tellAll(route, old != null ? 2 : 0);
        }
    }

    /** Stand-in, for tests: a route goes away. */
    public static void removeStandInRoute(String routeId) {
        RouteInfo route = find(routeId);
        if (route == null) {
            return;
        }
        sRoutes.remove(route);
        MediaRouter router = sInstance;
        if (router != null) {
            router.tellAll(route, 1);
        }
    }

    private static RouteInfo find(String id) {
        for (RouteInfo route : sRoutes) {
            if (route.getId().equals(id)) {
                return route;
            }
        }
        return null;
    }

    private void tellAll(RouteInfo route, int event) {
        for (Map.Entry<Callback, MediaRouteSelector> entry : mCallbacks.entrySet()) {
            tell(entry.getKey(), entry.getValue(), route, event);
        }
    }

    /** event: 0 added, 1 removed, 2 changed. */
    private void tell(Callback callback, MediaRouteSelector selector, RouteInfo route, int event) {
        if (!selector.matches(route)) {
            return;
        }
        mHandler.post(() -> {
            if (!mCallbacks.containsKey(callback)) {
                return;
            }
            if (event == 0) {
                callback.onRouteAdded(this, route);
            } else if (event == 1) {
                callback.onRouteRemoved(this, route);
            } else {
                callback.onRouteChanged(this, route);
            }
        });
    }
}
