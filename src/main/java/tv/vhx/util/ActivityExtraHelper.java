package tv.vhx.util;

import java.util.List;

import tv.vhx.model.VHXListItem;

/**
 * Hands the playlist of a TV row to the details and playback screens. Lists can't travel in an
 * intent as the same instances, and the playback screen finds the current video in the list by
 * identity, so the list itself is kept here.
 */
public class ActivityExtraHelper {

    private static List<VHXListItem> playlist;

    /**
     * Null clears the playlist.
     */
    public static void setPlaylist(List<VHXListItem> items) {
        playlist = items;
    }

    public static List<VHXListItem> getPlaylist() {
        return playlist;
    }
}
