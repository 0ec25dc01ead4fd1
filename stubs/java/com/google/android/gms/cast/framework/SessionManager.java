// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.SessionManager: starts a
// CastSession when the user picks the stand-in device's route and ends it when the route is
// unselected, telling SessionManagerListeners (and, through CastContext, CastStateListeners) on
// the main thread. Connecting takes one main-looper turn, as a real connection is asynchronous.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps at most one CastSession: startSession ends the current one, reports the new one as
 * starting and marks it connected on a later main-looper turn unless replaced first; endSession
 * tears it down and clears it.
 */
public class SessionManager {

    private final Context appContext;
    private final CastContext castContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession;

    SessionManager(Context appContext, CastContext castContext) {
        this.appContext = appContext;
        this.castContext = castContext;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    /** The current session; must be called on the main thread. */
    public Session getCurrentSession() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
        return currentSession;
    }

    /**
     * Unlike the SDK, which requires the main thread here as in getCurrentSession, this stub
     * returns the session on any thread.
     */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Ends the current session; with stopCasting the receiver stops playing. */
    public void endCurrentSession(boolean stopCasting) {
        endSession(stopCasting);
        MediaRouter.getInstance(appContext).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    int getSessionState() {
        return currentSession == null ? Session.DISCONNECTED : currentSession.getState();
    }

    void startSession(CastDevice device) {
        endSession(true);
        final CastSession session = new CastSession(UUID.randomUUID().toString(), device);
        currentSession = session;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) {
            l.onSessionStarting(session);
        }
        castContext.castStateMayHaveChanged();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentSession != session) {
                    return;
                }
                session.setState(Session.CONNECTED);
                for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) {
                    l.onSessionStarted(session, session.getSessionId());
                }
                castContext.castStateMayHaveChanged();
            }
        });
    }

    void endSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) {
            l.onSessionEnding(session);
        }
        session.setState(Session.DISCONNECTING);
        session.onEnded(stopCasting);
        session.setState(Session.DISCONNECTED);
        currentSession = null;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) {
            l.onSessionEnded(session, 0);
        }
        castContext.castStateMayHaveChanged();
    }
}
