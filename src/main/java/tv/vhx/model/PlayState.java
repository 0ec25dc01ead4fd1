/*
 * Playback progress for one video, saved under the video's id with a timestamp in whole seconds.
 * createEntry saves a locally built entry directly, while store() saves a deserialized entry only
 * when it is newer than the row already stored.
 */
package tv.vhx.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import tv.vhx.api.DBManager;

@Table(name = "PlayState")
public class PlayState extends BaseModel {

    @Column(name = "duration")
    @SerializedName("duration")
    public int duration;
    @Column(name = "timecode")
    @SerializedName("timecode")
    public int timecode;
    @Column(name = "platform")
    @SerializedName("platform")
    private String platform;
    @Column(name = "timestamp")
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("videoId")
    private long videoId;

    public static void createEntry(long videoId, int timecode, long duration) {
        PlayState playState = new PlayState();
        playState.vhxId = videoId;
        playState.videoId = videoId;
        playState.timecode = timecode;
        // Divided by 1000 and truncated, so 125999 becomes 125.
        playState.duration = (int) (duration / 1000);
        playState.platform = "local";
        playState.timestamp = System.currentTimeMillis()/1000;

        playState.save();
    }

    @Override
    public void store() {
        // Copies the JSON videoId into vhxId so the lookup and the REPLACE on save key on the
        // video.
        vhxId = videoId;

        PlayState stored = DBManager.get(PlayState.class, vhxId);
        // An equal timestamp is not newer and is not saved.
        if (stored == null || timestamp > stored.timestamp) {
            super.store();
        }
    }
}
