package tv.vhx.video.player;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.vhx.util.ImaPlayer;

/**
 * The TV player: the video with its ad request in the given container, without controls of its
 * own (leanback draws them). The TV screens know the video's length and end playback themselves,
 * so the player is not given a length and plays on until released.
 */
public class ImaTvPlayer extends ImaPlayer {

    private final CopyOnWriteArrayList<ExoplayerWrapper.PlaybackListener> adsListeners = new CopyOnWriteArrayList<>();

    public ImaTvPlayer(Activity activity, FrameLayout container, Video video, String adTag, int startPositionMs) {
        super(activity, container, video, adTag, startPositionMs, 0);
        addImaPlayerListener(new ImaPlayerListener() {
            @Override
            public void onAdStarted() {
            }

            @Override
            public void onAdFinished() {
            }

            /**
             * The ads are over: the ad listeners hear STATE_ENDED.
             */
            @Override
            public void onAllAdsFinished() {
                for (ExoplayerWrapper.PlaybackListener listener : adsListeners) {
                    listener.onStateChanged(true, ExoPlayer.STATE_ENDED);
                }
            }

            @Override
            public void onContentStarted() {
            }

            @Override
            public void onContentPaused() {
            }

            @Override
            public void onContentFinished() {
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onAdPlayerTapped() {
            }
        });
    }

    public boolean isAdPlaying() {
        return adsPlaying();
    }

    /**
     * States of the ad player; STATE_ENDED once the ads are over.
     */
    public void addAdsListener(ExoplayerWrapper.PlaybackListener listener) {
        adsListeners.addIfAbsent(listener);
    }

    /**
     * States and errors of the content player.
     */
    public void addPlaybackListener(ExoplayerWrapper.PlaybackListener listener) {
        getContentPlayer().addListener(listener);
    }
}
