/*
 * Persists a video: Gson fills the server-mapping fields, which are nested objects for thumbnail,
 * links, duration, tracks, metadata and advertising, and store() flattens them into the
 * ActiveAndroid columns before handing off to the superclass store. store() also writes an
 * ordering row for the owner, and stores the subtitles, video files and embedded play state that
 * arrived with the video. That embedded play state, together with hasLock, later decides the play
 * mark and progress-bar overlay added to imgix thumbnail parameters. getFormattedDuration turns
 * the stored seconds into the short text shown in list cells.
 */
package tv.vhx.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import tv.vhx.Preferences;

@Table(name = "VHXVideo")
public class VHXVideo extends VHXListItem {

    /* Local file mapping */

    @Column(name = "uri")
    public String uri;

    /**
     * Filled in store() from the _links.self href.
     */
    @Column(name = "hmURI")
    public String hmURI;

    /**
     * Set in store() from metadata, with the playlist name taking priority over the series name.
     */
    @Column(name = "parent_name")
    public String parentName;

    @Column(name = "links_site")
    private String links_site;

    @Column(name = "links_files")
    private String links_files;

    @Column(name = "ad_url")
    public String adUrl;

    @Column(name = "thumbnail_blurred")
    private String thumbnail_blurred;

    @Column(name = "thumbnail_isDefault")
    private boolean thumbnail_isDefault;

    /**
     * Copied from the duration object in store(); getDuration and getFormattedDuration both read
     * it.
     */
    @Column(name = "duration_seconds")
    public long duration_seconds;

    @Column(name = "duration_formatted")
    private String duration_formatted;

    @Column(name = "status")
    @SerializedName("status")
    public String status;

    @Column(name = "video_page")
    public String video_page;

    @Column(name = "ads_keywords")
    public String adsKeywords;

    @Column(name = "isCommentingEnabled")
    @SerializedName("is_commenting_enabled")
    public boolean isCommentingEnabled;

    @Column(name = "episode_number")
    public int episode_number;

    @Column(name = "subtitles_count")
    @SerializedName("subtitles_count")
    public int subtitles_count;

    @Column(name = "filesCount")
    @SerializedName("files_count")
    public int filesCount;

    @Column(name = "isDrmEnabled")
    @SerializedName("is_drm_enabled")
    public boolean isDrmEnabled;

    /* Server mapping */

    @SerializedName("title")
    public String title;

    /**
     * Only Gson fills this; it carries the file list and play state that store() persists and
     * getPlayState returns.
     */
    @SerializedName("_embedded")
    private InnerObject _embedded;

    @SerializedName("_links")
    private Links _links;

    @SerializedName("thumbnail")
    public Thumbnail _thumbnail;

    /**
     * InnerObject is shared by several JSON shapes; only seconds and formatted are read from this
     * one.
     */
    @SerializedName("duration")
    private InnerObject duration;

    @SerializedName("tracks")
    private InnerObject tracks;

    @SerializedName("metadata")
    private InnerObject metadata;

    @SerializedName("advertising")
    private InnerObject advertising;

    @Column(name = "isFree")
    @SerializedName("is_free")
    public boolean isFree;

    public VHXVideo() {
    }

    @Override
    public boolean hasLock(Context context) {
        // True only when all three hold: the video is not free, Preferences reports no logged-in
        // user, and the superclass hasLock returns false.
        return !isFree && !Preferences.with(context).isLoggedIn() && !super.hasLock(context);
    }

    @Override
    public void store() {
        // A VHXItem owner always gets a VHXItemOrder row, but a VHXCollection owner gets a
        // VHXPlaylistOrder only for positions 0 to 49, so position 50 stores none; a null owner
        // matches neither branch.
        if (_owner instanceof VHXItem) {
            new VHXItemOrder(_owner.vhxId, vhxId, position).store();
        }
        else if (position < 50 && _owner instanceof VHXCollection) {
            new VHXPlaylistOrder(_owner.vhxId, vhxId, position).store();
        }

        // Falls back to the server title when no name is set or the name is empty.
        if (name == null || name.isEmpty()) {
            name = title;
        }

        // Each thumbnail URL has spaces escaped, so "a b.jpg" becomes "a%20b.jpg"; missing sizes
        // stay null, and without a thumbnail object the existing columns are left untouched.
        if (_thumbnail != null) {

            thumbnail_small = _thumbnail.small;
            if (thumbnail_small != null) {
                thumbnail_small = thumbnail_small.replaceAll(" ", "%20");
            }
            thumbnail_medium = _thumbnail.medium;
            if (thumbnail_medium != null) {
                thumbnail_medium = thumbnail_medium.replaceAll(" ", "%20");
            }
            thumbnail_large = _thumbnail.large;
            if (thumbnail_large != null) {
                thumbnail_large = thumbnail_large.replaceAll(" ", "%20");
            }
            thumbnail_blurred = _thumbnail.blurred;
            if (thumbnail_blurred != null) {
                thumbnail_blurred = thumbnail_blurred.replaceAll(" ", "%20");
            }
            thumbnail_isDefault = _thumbnail.isDefault;

        }

        if (_links != null) {

            // An exception while reading the links is printed and swallowed so store() carries on;
            // any hrefs copied before the failure are kept.
            try {
                if (_links.self != null) {
                    hmURI = _links.self.href;
                }
                if (_links.site != null) {
                    links_site = _links.site.href;
                }
                if (_links.files != null) {
                    links_files = _links.files.href;
                }
                if (_links.video_page != null) {
                    video_page = _links.video_page.href;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Each child gets this video as owner before its own store(), because VHXVideoFile.store
        // reads _owner.vhxId.
        if (tracks != null && tracks.subtitles != null) {
            for(VHXSubtitle subtitle : tracks.subtitles) {
                subtitle.setOwner(this);
                subtitle.store();
            }
        }

        if (_embedded != null && _embedded.videoFiles != null) {
            for (VHXVideoFile videoFile : _embedded.videoFiles) {
                videoFile.setOwner(this);
                videoFile.store();
            }
        }

        // The play state is stored as is, without setOwner being called on it.
        if (_embedded != null && _embedded.playState != null) {
            _embedded.playState.store();
        }

        if (duration != null) {
            duration_seconds = duration.seconds;
            duration_formatted = duration.formatted;
        }

        if (metadata != null) {
            // Overwrites parentName whenever metadata exists, so it becomes null if both names are
            // missing.
            parentName = (metadata.playlistName != null) ? metadata.playlistName : metadata.seriesName;
        }

        // Needs the whole advertising, links and tag chain; a missing step leaves adUrl unchanged.
        if (advertising != null && advertising.links != null && advertising.links.tag != null) {
            adUrl =  advertising.links.tag.href;
        }

        // Runs after all the flattening so the superclass store sees the final column values.
        super.store();
    }

    public int getDuration() {
        // The cast truncates; a value above Integer.MAX_VALUE wraps around.
        return (int)duration_seconds;
    }

    /**
     * Integer division: 3725 s gives 62 minutes and "1h 02m", 600 s gives "10m", and anything
     * under 60 s gives "0m", which SearchHolder hides.
     */
    public String getFormattedDuration() {
        String formatted;
        long minutes = duration_seconds / 60;
        if (minutes > 59) {
            int hours = (int)(minutes / 60);

            formatted = String.format("%dh %02dm", hours, minutes%60);
        }
        else {
            formatted = String.format("%dm", minutes);
        }
        return formatted;
    }

    public PlayState getPlayState() {
        // Null when the video carried no _embedded object.
        if (_embedded == null) {
            return null;
        }
        return _embedded.playState;
    }

    @Override
    public boolean equals(Object o) {
        // Two videos with the same vhxId are equal; anything else falls back to the superclass
        // equals.
        if (o != null && o instanceof VHXVideo
                && this.vhxId == ((VHXVideo) o).vhxId) {
            return true;
        }
        return super.equals(o);
    }

    @Override
    protected void addImgixParams(Context context, Map<String, String> params, int imgixWidth, int imgixHeight) {
        super.addImgixParams(context, params, imgixWidth, imgixHeight);

        // The bar starts at 95% of the image height, so a 1000 px tall image puts it at y 950 with
        // a height of 50.
        int progressHeight = (int)(imgixHeight * 0.95);

        // Locked videos get neither the play mark nor the progress bar.
        if (!hasLock(context)) {

            params.put("mark", "http://media-cdn.example/assets/icon-play-tvos.png");

            // add a progress bar overlay
            PlayState playState = getPlayState();
            if (playState != null && playState.duration > 0) {

                // Multiplying before dividing keeps integer precision. For example, timecode 300
                // of 1200 at width 800 gives a 200 px bar. A width of 0, or no duration, adds no
                // blend.
                int progressWidth = playState.timecode * imgixWidth / playState.duration;
                if (progressWidth > 0) {

                    params.put("blend", "http://media-cdn.example/assets/tvos-progress-bar.png");
                    params.put("bx", "0");
                    params.put("by", String.valueOf(progressHeight));
                    params.put("bm", "normal");
                    params.put("balph", "100");
                    params.put("bh", String.valueOf(imgixHeight - progressHeight));
                    params.put("bw", String.valueOf(progressWidth));
                    params.put("bf", "scale");

                }

            }

        }

    }

    /**
     * One shape shared by _embedded, duration, tracks, metadata and advertising; each use reads
     * only the fields its JSON carries.
     */
    public class InnerObject {
        @SerializedName("formatted")
        public String formatted;
        @SerializedName("seconds")
        public long seconds;
        @SerializedName("color")
        public String color;
        @SerializedName("kind")
        public String kind;
        @SerializedName("series_name")
        public String seriesName;
        @SerializedName("playlist_name")
        public String playlistName;
        @SerializedName("label")
        public String label;
        @SerializedName("play_state")
        public PlayState playState;
        @SerializedName("_links")
        public Links links;

        @SerializedName("files")
        public List<VHXVideoFile> videoFiles;

        @SerializedName("subtitles")
        public List<VHXSubtitle> subtitles;
    }

    /**
     * Recursive: each named link is itself a Links object whose href holds the URL.
     */
    public class Links {
        @SerializedName("site")
        public Links site;
        @SerializedName("files")
        public Links files;
        @SerializedName("video_page")
        public Links video_page;
        @SerializedName("self")
        public Links self;
        @SerializedName("href")
        public String href;
        @SerializedName("tag")
        public Links tag;
    }

}
