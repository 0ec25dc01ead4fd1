// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouter (no registry serves it),
// reduced to what the stand-in route button and the stand-in Cast framework need: a list of
// routes that providers publish, one selected route, and callbacks on selection. A route offering
// a category C also matches selector categories "C/<anything>" (a cast device runs any receiver).
// One router per Application object (so each Robolectric test gets a fresh one).
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {

    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;

    private static MediaRouter instance;

    private final Context appContext;
    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private final List<MediaRouteSelector> callbackSelectors = new ArrayList<>();
    private RouteInfo selectedRoute;

    private MediaRouter(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new MediaRouter(app);
        }
        return instance;
    }

    /** Publishes a route (the part a MediaRouteProvider plays in the real library). */
    public RouteInfo addRoute(String id, String name, List<String> controlCategories) {
        RouteInfo route = new RouteInfo(id, name, controlCategories);
        routes.add(route);
        return route;
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<>(routes);
    }

    /** The selected route, or null while media plays locally. */
    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == selectedRoute) {
            return;
        }
        if (selectedRoute != null) {
            unselect(UNSELECT_REASON_STOPPED);
        }
        selectedRoute = route;
        for (int i = 0; i < callbacks.size(); i++) {
            if (route.matchesSelector(callbackSelectors.get(i))) {
                callbacks.get(i).onRouteSelected(this, route);
            }
        }
    }

    public void unselect(int reason) {
        RouteInfo route = selectedRoute;
        if (route == null) {
            return;
        }
        selectedRoute = null;
        for (int i = 0; i < callbacks.size(); i++) {
            if (route.matchesSelector(callbackSelectors.get(i))) {
                callbacks.get(i).onRouteUnselected(this, route, reason);
            }
        }
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        removeCallback(callback);
        callbacks.add(callback);
        callbackSelectors.add(selector);
    }

    public void removeCallback(Callback callback) {
        int index = callbacks.indexOf(callback);
        if (index >= 0) {
            callbacks.remove(index);
            callbackSelectors.remove(index);
        }
    }

    public abstract static class Callback {

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route, int reason) {
        }
    }

    public static final class RouteInfo {

        private final String id;
        private final String name;
        private final List<String> controlCategories;

        RouteInfo(String id, String name, List<String> controlCategories) {
            this.id = id;
            this.name = name;
            this.controlCategories = new ArrayList<>(controlCategories);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String wanted : selector.getControlCategories()) {
                for (String offered : controlCategories) {
                    if (wanted.equals(offered) || wanted.startsWith(offered + "/")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
