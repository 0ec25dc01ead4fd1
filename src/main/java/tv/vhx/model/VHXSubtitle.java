/*
 * A subtitle track of a video, keyed by a hash of its URL. store() runs only with a VHXVideo
 * owner: it records that video's id, takes the VTT and SRT URLs from the link tree and derives
 * vhxId from them. getURIs returns SRT and VTT locations, preferring downloaded files recorded in
 * VHXOfflineSubtitle under the same vhxId.
 */
package tv.vhx.model;

import android.support.v4.util.Pair;

import com.activeandroid.annotation.Column;
import com.google.gson.annotations.SerializedName;

import tv.vhx.api.DBManager;

public class VHXSubtitle extends BaseModel {

    @SerializedName("_links")
    private InnerObject _links;
    @Column(name = "srt")
    public String srt;
    @Column(name = "vtt")
    public String vtt;

    @Column(name = "videoId")
    private long videoId;
    @Column(name = "label")
    @SerializedName("label")
    public String label;
    @Column(name = "kind")
    @SerializedName("kind")
    public String kind;
    @Column(name = "srclang")
    @SerializedName("srclang")
    public String languageCode;
    @SerializedName("language")
    private String language;

    public Pair<String, String> getURIs() {
        VHXOfflineSubtitle offlineSubtitle = DBManager.get(VHXOfflineSubtitle.class, this.vhxId);

        // Spaces become %20, so "a b.srt" turns into "a%20b.srt"; offline paths below are used as
        // stored.
        String srtPath = this.srt.replaceAll(" ", "%20");
        String vttPath = this.vtt.replaceAll(" ", "%20");

        if ( offlineSubtitle != null ) {
            String offlineSrt = offlineSubtitle.srtPath;
            String offlineVtt = offlineSubtitle.vttPath;

            if ( offlineSrt != null ) {
                srtPath = offlineSrt;
            }

            if ( offlineVtt != null ) {
                vttPath = offlineVtt;
            }
        }

        return new Pair<String, String>(srtPath, vttPath);
    }
    @Override
    public void store() {
        // Without a VHXVideo owner nothing is saved, so setOwner must come first.
        if (_owner instanceof VHXVideo) {
            videoId = _owner.vhxId;

            if (_links != null) {
                try {
                    if (_links.vtt != null)
                        vtt = _links.vtt.href;

                    if (_links.srt != null ) {
                        srt = _links.srt.href;
                    }else if( _links.self != null ) {
                        srt = _links.self.href;
                        label = language;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The int String.hashCode widens to long, so the same VTT URL (or else SRT URL) gives
            // the same id and a re-store replaces the row.
            if (vtt != null) {
                vhxId = vtt.hashCode();
            } else if (srt != null) {
                vhxId = srt.hashCode();
            } else {
                return;
            }

            super.store();
        }
    }

    private class InnerObject {
        @SerializedName("self")
        public InnerObject self;
        @SerializedName("vtt")
        public InnerObject vtt;
        @SerializedName("srt")
        public InnerObject srt;
        @SerializedName("href")
        public String href;
    }



}
