package tv.vhx.video.playback;

import java.util.ArrayList;
import java.util.List;

import tv.vhx.model.VHXSubtitle;

/**
 * What the player is asked to play: the stream URI with its quality and mime type, an optional ad
 * tag, the subtitles of the video and the position to start from.
 */
public class TrackInfo {

    /**
     * No video has this id, so a fresh TrackInfo never matches a real video.
     */
    private long trackID = -1;
    private String trackURI;
    private String quality;
    private String mimeType;
    private String adURI;
    private List<VHXSubtitle> subtitles = new ArrayList<>();
    private long startPosition;

    public long getTrackID() {
        return trackID;
    }

    public void setTrackID(long trackID) {
        this.trackID = trackID;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public void setTrackURI(String trackURI) {
        this.trackURI = trackURI;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Null when no ads are to be played.
     */
    public String getAdURI() {
        return adURI;
    }

    public void setAdURI(String adURI) {
        this.adURI = adURI;
    }

    public List<VHXSubtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<VHXSubtitle> subtitles) {
        this.subtitles = subtitles;
    }

    /**
     * In milliseconds.
     */
    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }
}
