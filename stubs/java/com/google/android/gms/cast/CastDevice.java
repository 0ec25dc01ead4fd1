// Stand-in for the Google Cast SDK's com.google.android.gms.cast.CastDevice: the receiver device
// of a cast session (here always the stand-in device picked from the route button).
package com.google.android.gms.cast;

public final class CastDevice {

    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String toString() {
        return "CastDevice(" + deviceId + ", \"" + friendlyName + "\")";
    }
}
