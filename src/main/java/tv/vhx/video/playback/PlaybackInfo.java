package tv.vhx.video.playback;

import android.content.Context;

import tv.vhx.Preferences;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXVideo;

/**
 * Remembers what is playing now: the playlist is kept in the preferences, so it outlives the
 * process, and the position is also kept in memory for callers without a Context.
 */
public class PlaybackInfo {

    /**
     * -1 means nothing is playing.
     */
    private static int currentPosition = -1;

    public static void startedVideoFromPlaylist(Context context, Playlist playlist, int position) {
        currentPosition = position;
        Preferences.with(context).setCurrentPlaybackInfo(playlist, position);
    }

    /**
     * Clears the current entry when the finished position is the one playing. -1 (the cast
     * receiver went idle) always clears it.
     */
    public static void finishedVideoPlayback(Context context, int position) {
        if (position < 0 || position == currentPosition) {
            currentPosition = -1;
            Preferences.with(context).setCurrentPlaybackInfo(null, -1);
        }
    }

    /**
     * Null when nothing is playing or the video is not stored.
     */
    public static VHXVideo getCurrentPlayingVideo(Context context) {
        Playlist playlist = getCurrentPlaylist(context);
        int position = Preferences.with(context).getCurrentPlaylistPosition();
        if (playlist == null || position < 0 || position >= playlist.size()) {
            return null;
        }
        return DBManager.get(VHXVideo.class, playlist.get(position).id);
    }

    public static Playlist getCurrentPlaylist(Context context) {
        return Preferences.with(context).getCurrentPlaylist();
    }

    public static int getCurrentPlayingVideoPosition() {
        return currentPosition;
    }
}
