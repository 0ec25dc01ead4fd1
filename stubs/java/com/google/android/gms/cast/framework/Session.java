// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.Session: a connection
// to a receiver device, moved through its states by the stand-in SessionManager.
package com.google.android.gms.cast.framework;

public abstract class Session {

    static final int CONNECTING = 1;
    static final int CONNECTED = 2;
    static final int SUSPENDED = 3;
    static final int DISCONNECTING = 4;
    static final int DISCONNECTED = 5;

    private final String sessionId;
    private int state = CONNECTING;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    String getSessionId() {
        return sessionId;
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isDisconnected() {
        return state == DISCONNECTED;
    }

    public boolean isSuspended() {
        return state == SUSPENDED;
    }
}
