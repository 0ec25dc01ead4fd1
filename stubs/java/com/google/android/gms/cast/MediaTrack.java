// Stand-in for the Google Cast SDK's com.google.android.gms.cast.MediaTrack: only named as the
// element type of MediaInfo.Builder.setMediaTracks (the app passes null).
package com.google.android.gms.cast;

public final class MediaTrack {

    private MediaTrack() {
    }
}
