// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.CastSession: a session
// with the stand-in receiver device. It owns the receiver's RemoteMediaClient and the custom
// message channels; every message sent while connected is accepted (logged) by the receiver.
package com.google.android.gms.cast.framework;

import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.CompletedPendingResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession extends Session {

    private static final String TAG = "CastSession";

    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient;
    private final Map<String, Cast.MessageReceivedCallback> channels = new HashMap<>();

    CastSession(String sessionId, CastDevice device) {
        super(sessionId);
        this.device = device;
        this.remoteMediaClient = new RemoteMediaClient();
    }

    /** The receiver's media client, or null while the session is not connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback)
            throws IOException {
        if (!namespace.startsWith("urn:x-cast:")) {
            throw new IllegalArgumentException("Invalid namespace: " + namespace);
        }
        if (!isConnected()) {
            throw new IOException("Session is not connected");
        }
        if (callback == null) {
            channels.remove(namespace);
        } else {
            channels.put(namespace, callback);
        }
    }

    public PendingResult<Status> sendMessage(String namespace, String message) {
        if (!isConnected()) {
            return new CompletedPendingResult<>(new Status(CommonStatusCodes.ERROR, "Session is not connected"));
        }
        Log.i(TAG, "Receiver " + device.getFriendlyName() + " got on " + namespace + ": " + message);
        return new CompletedPendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Stops the receiver's playback when the session ends with stopCasting. */
    void onEnded(boolean stopCasting) {
        if (stopCasting) {
            remoteMediaClient.stop();
        }
        remoteMediaClient.detach();
        channels.clear();
    }
}
