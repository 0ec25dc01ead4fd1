/*
 * Holds only the numeric id of a video list item, the element type that Playlist stores and
 * serializes.
 */
package tv.vhx.video.playback;

import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;

public class PlaylistItem {

    public long id;

    PlaylistItem() {}

    public PlaylistItem(VHXListItem listItem) {
        this.id = listItem.vhxId;
    }

    public PlaylistItem(VHXVideo video) {
        this.id = video.vhxId;
    }
}
