package tv.vhx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A content player with an ad request in front of it. The player's views (the video surface, and
 * the ad UI container once ads are requested) sit in one frame inside the given container.
 *
 * No ad server is reachable, so an ad request always comes back empty: on the first play with an
 * ad tag the ad UI container is attached, all ads are reported complete at once, and the content
 * plays. Without an ad tag no ads are requested and the content plays straight away, from the
 * start position.
 *
 * Listeners hear the content's states on the main thread: buffering, started (also when playback
 * goes on after buffering or a pause), paused and finished.
 */
public class ImaPlayer {

    /**
     * Length given to the renderer when the media's length is unknown, so it plays on until
     * released (one day).
     */
    private static final long UNKNOWN_DURATION_MS = 24 * 60 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<ImaPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final ExoplayerWrapper contentPlayer;
    private final FrameLayout playerView;
    private final String adTagUrl;
    private final boolean durationKnown;
    private FrameLayout adUiContainer;
    private ImaPlayerAdUIListener adUIListener;
    private long startPosition;
    private boolean contentStarted;
    private boolean adsRequested;
    private boolean allAdsCompleted;
    private boolean released;
    private int reportedState = ExoPlayer.STATE_IDLE;
    private boolean reportedPlayWhenReady;

    /**
     * Maps the renderer's states onto the listener callbacks, once per change.
     */
    private final ExoplayerWrapper.PlaybackListener contentListener = new ExoplayerWrapper.PlaybackListener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            boolean stateChanged = playbackState != reportedState;
            boolean playChanged = playWhenReady != reportedPlayWhenReady;
            reportedState = playbackState;
            reportedPlayWhenReady = playWhenReady;
            if (released || (!stateChanged && !playChanged)) {
                return;
            }
            if (playbackState == ExoPlayer.STATE_ENDED) {
                if (stateChanged) {
                    for (ImaPlayerListener listener : listeners) {
                        listener.onContentFinished();
                    }
                }
            } else if (!playWhenReady) {
                if (playChanged) {
                    for (ImaPlayerListener listener : listeners) {
                        listener.onContentPaused();
                    }
                }
            } else if (playbackState == ExoPlayer.STATE_PREPARING || playbackState == ExoPlayer.STATE_BUFFERING) {
                for (ImaPlayerListener listener : listeners) {
                    listener.onBuffering();
                }
            } else if (playbackState == ExoPlayer.STATE_READY) {
                for (ImaPlayerListener listener : listeners) {
                    listener.onContentStarted();
                }
            }
        }

        @Override
        public void onError(Exception e) {
            LoggerHelper.debugLog(ImaPlayer.this, "Content error: " + e.getMessage());
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }
    };

    /**
     * @param adTagUrl        null when no ads are to be requested.
     * @param startPositionMs where the content starts.
     * @param durationMs      the media's length; 0 or less when unknown (it then plays on until
     *                        released, and getDuration reports -1).
     */
    public ImaPlayer(Context context, ViewGroup container, Video video, String adTagUrl, long startPositionMs, long durationMs) {
        this.adTagUrl = adTagUrl;
        this.startPosition = Math.max(0, startPositionMs);
        this.durationKnown = durationMs > 0;

        contentPlayer = new ExoplayerWrapper(video);
        contentPlayer.setDuration(durationKnown ? durationMs : UNKNOWN_DURATION_MS);
        contentPlayer.addListener(contentListener);

        playerView = new FrameLayout(context);
        playerView.addView(new SurfaceView(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attachTo(container);
    }

    /**
     * Starts the content (after the ad request, on the first play with an ad tag) or resumes it.
     */
    public void play() {
        if (released) {
            return;
        }
        if (adTagUrl != null && !adsRequested) {
            requestAds();
        }
        if (!contentStarted) {
            contentStarted = true;
            contentPlayer.seekTo(startPosition);
            contentPlayer.prepare();
        }
        contentPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        if (!released) {
            contentPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Halts playback and keeps the content loaded, so seekTo(0) and play() start it over.
     */
    public void stop() {
        if (!released) {
            contentPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Before the content has started this moves its start position.
     */
    public void seekTo(int positionMs) {
        if (released) {
            return;
        }
        if (contentStarted) {
            contentPlayer.seekTo(positionMs);
        } else {
            startPosition = Math.max(0, positionMs);
        }
    }

    /**
     * In milliseconds; the start position until the content has started.
     */
    public int getCurrentPosition() {
        return (int) (contentStarted ? contentPlayer.getCurrentPosition() : startPosition);
    }

    /**
     * In milliseconds, or -1 while unknown (before the content is prepared, or when the media's
     * length is not known).
     */
    public long getDuration() {
        int state = contentPlayer.getPlaybackState();
        if (released || !durationKnown || state == ExoPlayer.STATE_IDLE || state == ExoPlayer.STATE_PREPARING) {
            return -1;
        }
        return contentPlayer.getDuration();
    }

    /**
     * True while playback is wanted and the content has not ended, buffering included.
     */
    public boolean isPlaying() {
        if (released || !contentStarted) {
            return false;
        }
        int state = contentPlayer.getPlaybackState();
        return contentPlayer.getPlayWhenReady() && state != ExoPlayer.STATE_ENDED && state != ExoPlayer.STATE_IDLE;
    }

    /**
     * Always false: the ad request comes back empty, so no ad is ever on screen.
     */
    public boolean adsPlaying() {
        return false;
    }

    /**
     * True without an ad tag, once the ad request has completed, and after release.
     */
    public boolean isAllAdsCompleted() {
        return adTagUrl == null || allAdsCompleted || released;
    }

    /**
     * Adding a listener that is already added changes nothing.
     */
    public void addImaPlayerListener(ImaPlayerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeImaPlayerListener(ImaPlayerListener listener) {
        listeners.remove(listener);
    }

    public void setImaPlayerAdUIListener(ImaPlayerAdUIListener adUIListener) {
        this.adUIListener = adUIListener;
    }

    /**
     * Stops for good and takes the player's views off the screen. Later calls do nothing.
     */
    public void release() {
        if (released) {
            return;
        }
        startPosition = contentPlayer.getCurrentPosition();
        contentStarted = false;
        released = true;
        handler.removeCallbacksAndMessages(null);
        contentPlayer.release();
        listeners.clear();
        detach(playerView);
        if (adUiContainer != null) {
            detach(adUiContainer);
        }
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Moves the player's views into the container, behind what the container already shows.
     */
    protected void attachTo(ViewGroup container) {
        if (playerView.getParent() == container) {
            return;
        }
        detach(playerView);
        container.addView(playerView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The frame holding the video surface; overlays go on top of it.
     */
    protected FrameLayout getPlayerView() {
        return playerView;
    }

    protected ExoplayerWrapper getContentPlayer() {
        return contentPlayer;
    }

    /**
     * The host is offered the ad UI container first; if it does not take it, the container goes
     * over the video. The request finds no ads, so all ads complete at once.
     */
    private void requestAds() {
        adsRequested = true;
        adUiContainer = new FrameLayout(playerView.getContext());
        if (adUIListener == null || !adUIListener.onAttachAdUIContainer(adUiContainer, playerView)) {
            detach(adUiContainer);
            playerView.addView(adUiContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        allAdsCompleted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ImaPlayerListener listener : listeners) {
                    listener.onAllAdsFinished();
                }
            }
        });
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public interface ImaPlayerListener {
        void onAdStarted();

        void onAdFinished();

        void onAllAdsFinished();

        void onContentStarted();

        void onContentPaused();

        void onContentFinished();

        void onBuffering();

        void onAdPlayerTapped();
    }

    public interface ImaPlayerAdUIListener {
        /**
         * Returns true when the host has put adContainer on screen; visibilityRef is the player's
         * view.
         */
        boolean onAttachAdUIContainer(ViewGroup adContainer, ViewGroup visibilityRef);
    }
}
