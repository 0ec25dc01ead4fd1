/*
 * Stores one row per pair of video and parent collection, holding the video's place in that
 * collection. store() replaces any earlier row for the pair, so a pair keeps a single position.
 */
package tv.vhx.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * Position of a video under a collection.
 */
@Table(name = "VHXPlaylistOrder")
public class VHXPlaylistOrder extends Model {

    @Column(name = "parentId")
    long parentId;

    @Column(name = "videoId")
    long videoId;

    @Column(name = "position")
    public int position;

    public VHXPlaylistOrder() {
        super();
    }

    public VHXPlaylistOrder(long parentId, long videoId, int position) {
        super();
        this.parentId = parentId;
        this.videoId = videoId;
        this.position = position;
    }

    public void store() {
        // The delete must come first. Otherwise save() would add a second row for the same video
        // and parent.
        new Delete().from(VHXPlaylistOrder.class).where("videoId=? AND parentId=?", videoId, parentId).execute();
        save();
    }
}
