/*
 * Persists one file variant of a video through BaseModel. store() needs an owner set first, which
 * VHXVideo.store does; it copies the owner's id into videoId, takes hmURI from the self link with
 * spaces escaped, and uses its hashCode as vhxId so the same URI maps to the same id. It also
 * flattens the size object and lowercases the mime type. getUrl strips the base URL from hmURI and
 * asks the REST API for playable URLs, returning the first one.
 */
package tv.vhx.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.vhx.Preferences;
import tv.vhx.api.RestClient;
import tv.vhx.api.VideoFileUrl;
import tv.vhx.util.LoggerHelper;

public class VHXVideoFile extends BaseModel {

    @Column(name = "quality")
    @SerializedName("quality")
    public String quality;

    @Column(name = "format")
    @SerializedName("format")
    public String format;

    @Column(name = "codec")
    @SerializedName("codec")
    public String codec;

    @Column(name = "method")
    @SerializedName("method")
    public String method;

    @Column(name = "sizeBytes")
    public long sizeBytes;

    @Column(name = "sizeFormatted")
    private String sizeFormatted;

    /**
     * The owning video's vhxId, linking this file row to its video.
     */
    @Column(name = "videoId")
    private long videoId;

    @Column(name = "hmURI")
    private String hmURI;

    @Column(name = "mimeType")
    @SerializedName("mime_type")
    public String mimeType;

    @SerializedName("_links")
    private InnerObject _links;

    @SerializedName("size")
    private InnerObject size;

    public String getHmURI() {
        return hmURI;
    }

    @Deprecated
    public String getUrl(Context context) {

        // Removes the base URL plus slash, leaving the relative path that fetchVideoUrl expects.
        String fileUrl = hmURI.replaceAll(Preferences.with(context).getBaseUrl() + "/", "");
        LoggerHelper.debugLog(this, "FILE URL: " + fileUrl);
        List<VideoFileUrl> fileUrls;

        try {

            fileUrls = RestClient.getApiService().fetchVideoUrl(fileUrl);

            LoggerHelper.debugLog(this, "FILE LIST SIZE: " + fileUrls.size());

            // Only the first returned URL is used; an empty list or any exception gives null.
            if (fileUrls.size() > 0) {
                return fileUrls.get(0).getUrl();
            }
        } catch (Exception ex) { }

        return null;
    }

    @Override
    public void store() {
        // Throws if no owner was set, so setOwner must come before store().
        videoId = _owner.vhxId;
        if (_links != null && _links.self != null) {
            hmURI = _links.self.href.replaceAll(" ", "%20");
            if (hmURI != null) {
                hmURI = hmURI.replaceAll(" ", "%20");
            }
            // Without a self link, vhxId and hmURI keep their previous values.
            vhxId = hmURI.hashCode();
        }
        if (size != null) {
            sizeBytes = size.bytes;
            sizeFormatted = size.formatted;
        }

        if (mimeType != null) {
            // Lowercased so comparisons against stored mime types don't depend on the server's
            // casing.
            mimeType = mimeType.toLowerCase();
        }

        super.store();
    }

    private class InnerObject {
        @SerializedName("self")
        public InnerObject self;
        @SerializedName("bytes")
        long bytes;
        @SerializedName("formatted")
        String formatted;
        @SerializedName("href")
        public String href;
    }

}
