// Stand-in for the Google media framework's exoplayerextensions.Video (no registry serves the
// framework): the URL and container/streaming type of a video to play.
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class Video {

    public enum VideoType {
        DASH, SS, HLS, MP4, MP3, M4A, WEBM, TS, AAC
    }

    private final String url;
    private final VideoType videoType;

    public Video(String url, VideoType videoType) {
        this.url = url;
        this.videoType = videoType;
    }

    public String getUrl() {
        return url;
    }

    public VideoType getVideoType() {
        return videoType;
    }
}
