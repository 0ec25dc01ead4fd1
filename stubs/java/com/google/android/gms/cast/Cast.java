// Stand-in for the Google Cast SDK's com.google.android.gms.cast.Cast (no registry serves it):
// only the custom-channel callback interface the app implements.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    /** Receives messages the receiver sends on a custom namespace. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
