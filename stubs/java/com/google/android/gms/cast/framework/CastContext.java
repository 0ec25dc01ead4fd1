// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.CastContext: the
// process's cast entry point. Needs no OptionsProvider: it publishes one stand-in receiver
// device, "Living Room TV (stand-in)", as a media route (any receiver application runs on it),
// starts/ends the SessionManager's session when that route is selected/unselected, and reports
// the cast state to CastStateListeners. One instance per Application object.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastContext {

    static final String DEVICE_ID = "stand-in-device-1";
    static final String DEVICE_NAME = "Living Room TV (stand-in)";

    private static CastContext instance;

    private final Context appContext;
    private final SessionManager sessionManager;
    private final MediaRouteSelector castSelector;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int lastCastState;

    private CastContext(Context appContext) {
        this.appContext = appContext;
        this.sessionManager = new SessionManager(appContext, this);
        this.castSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.CATEGORY_CAST)
                .build();
        MediaRouter router = MediaRouter.getInstance(appContext);
        router.addRoute(DEVICE_ID, DEVICE_NAME, Collections.singletonList(CastMediaControlIntent.CATEGORY_CAST));
        router.addCallback(castSelector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                sessionManager.startSession(new CastDevice(route.getId(), route.getName()));
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                sessionManager.endSession(true);
            }
        });
        lastCastState = computeCastState();
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new CastContext(app);
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener != null && !castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    /** Volume keys are left to the platform from Jelly Bean on, as in the real framework. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        return false;
    }

    /** The selector of routes that are cast devices (any receiver application). */
    MediaRouteSelector getMergedSelector() {
        return castSelector;
    }

    private int computeCastState() {
        switch (sessionManager.getSessionState()) {
            case Session.CONNECTED:
                return CastState.CONNECTED;
            case Session.CONNECTING:
                return CastState.CONNECTING;
            default:
                for (MediaRouter.RouteInfo route : MediaRouter.getInstance(appContext).getRoutes()) {
                    if (route.matchesSelector(castSelector)) {
                        return CastState.NOT_CONNECTED;
                    }
                }
                return CastState.NO_DEVICES_AVAILABLE;
        }
    }

    void castStateMayHaveChanged() {
        int state = computeCastState();
        if (state != lastCastState) {
            lastCastState = state;
            for (CastStateListener l : new ArrayList<>(castStateListeners)) {
                l.onCastStateChanged(state);
            }
        }
    }
}
