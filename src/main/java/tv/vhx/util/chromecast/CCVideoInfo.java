/*
 * Describes one video for a Cast receiver: its identity, display fields, stream URI and MIME type,
 * plus the subtitle index and start position that apply only when it is loaded. Instances are
 * filled through the setters or through the nested Builder, which writes the fields directly and
 * returns the object it filled. getCustomMap flattens the display fields into a string-keyed map
 * under the public key constants. CastHelper sends that map to the receiver as custom data and
 * later reads the same keys back to rebuild an instance for media already on the receiver.
 */
package tv.vhx.util.chromecast;

import java.util.HashMap;
import java.util.Map;

public class CCVideoInfo {

    /**
     * These keys are shared by getCustomMap and by CastHelper.getVideoInfo, which reads them back
     * from the receiver's custom data, so changing a value breaks rebuilding info for media loaded
     * under the old key.
     */
    public static final String VIDEO_ID_KEY = "videoID";
    public static final String VIDEO_URI_KEY = "videoURI";
    public static final String TITLE_KEY = "title";
    public static final String DESCRIPTION_KEY = "description";
    public static final String DURATION_KEY = "duration";
    /**
     * The stored key is "img", not the constant's name; readers match on the string value.
     */
    public static final String THUMBNAIL_KEY = "img";
    public static final String COLOR_KEY = "color";

    private long videoID;
    private String videoTitle;
    private String videoString;
    private String videoDescription;
    private long videoDuration;
    private String videoThumbnailURI;
    private String videoAccentColorHEX;

    private String videoURI;
    private String mimeType;
    /**
     * selectedSub follows CastHelper.selectSubtitle's scheme: 0 turns captions off and n picks the
     * (n-1)th subtitle track. lastPosition is the start position passed to the remote load, and it
     * defaults to 0.
     */
    private int selectedSub;
    private long lastPosition;

    /**
     * Builds a new HashMap on each call. mimeType, videoString, selectedSub and lastPosition are
     * left out. CastHelper.loadVideo casts the title, description and thumbnail entries to String,
     * so only String values may be stored under those keys.
     */
    public Map<String, Object> getCustomMap() {
        Map<String, Object> customData = new HashMap<>();

        customData.put(VIDEO_ID_KEY, videoID);
        customData.put(VIDEO_URI_KEY, videoURI);
        customData.put(TITLE_KEY, videoTitle);
        // Only the description is defaulted, to "" when null, so the metadata subtitle that
        // CastHelper builds from it is never null. The other string entries can map to null.
        customData.put(DESCRIPTION_KEY, videoDescription != null ? videoDescription : "");
        customData.put(DURATION_KEY, videoDuration);
        customData.put(THUMBNAIL_KEY, videoThumbnailURI);
        customData.put(COLOR_KEY, videoAccentColorHEX);

        return customData;
    }

    public long getVideoID() {
        return videoID;
    }

    public void setVideoID(long videoID) {
        this.videoID = videoID;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoString() {
        return videoString;
    }

    public void setVideoString(String videoString) {
        this.videoString = videoString;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoThumbnailURI() {
        return videoThumbnailURI;
    }

    public void setVideoThumbnailURI(String videoThumbnailURI) {
        this.videoThumbnailURI = videoThumbnailURI;
    }

    public String getVideoAccentColorHEX() {
        return videoAccentColorHEX;
    }

    public void setVideoAccentColorHEX(String videoAccentColorHEX) {
        this.videoAccentColorHEX = videoAccentColorHEX;
    }

    public String getVideoURI() {
        return videoURI;
    }

    public void setVideoURI(String videoURI) {
        this.videoURI = videoURI;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getSelectedSub() {
        return selectedSub;
    }

    public void setSelectedSub(int selectedSub) {
        this.selectedSub = selectedSub;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * The constructor creates a single CCVideoInfo. Each setter writes one field of it and returns
     * the builder for chaining. create returns that same instance rather than a copy, so setter
     * calls made after create still change the returned object.
     */
    public static class Builder {

        private CCVideoInfo ccVideoInfo;

        public Builder() {
            ccVideoInfo = new CCVideoInfo();
        }

        public Builder setVideoID(long videoID) {
            ccVideoInfo.videoID = videoID;
            return this;
        }

        public Builder setVideoTitle(String videoTitle) {
            ccVideoInfo.videoTitle = videoTitle;
            return this;
        }

        public Builder setVideoString(String videoString) {
            ccVideoInfo.videoString = videoString;
            return this;
        }

        public Builder setVideoDescription(String videoDescription) {
            ccVideoInfo.videoDescription = videoDescription;
            return this;
        }

        public Builder setVideoDuration(long videoDuration) {
            ccVideoInfo.videoDuration = videoDuration;
            return this;
        }

        public Builder setVideoThumbnailURI(String videoThumbnailURI) {
            ccVideoInfo.videoThumbnailURI = videoThumbnailURI;
            return this;
        }

        public Builder setVideoAccentColorHEX(String videoAccentColorHEX) {
            ccVideoInfo.videoAccentColorHEX = videoAccentColorHEX;
            return this;
        }

        /**
         * Fills videoURI, the field that getCustomMap publishes under VIDEO_URI_KEY and that
         * getVideoURI returns.
         */
        public Builder setUrl(String url) {
            ccVideoInfo.videoURI = url;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            ccVideoInfo.mimeType = mimeType;
            return this;
        }

        public Builder setSelectedSub(int selectedSub) {
            ccVideoInfo.selectedSub = selectedSub;
            return this;
        }

        public Builder setLastPosition(long lastPosition) {
            ccVideoInfo.lastPosition = lastPosition;
            return this;
        }

        public CCVideoInfo create() {
            return ccVideoInfo;
        }
    }
}
