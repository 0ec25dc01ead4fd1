// Stand-in for the Google media framework's exoplayerextensions.ExoplayerWrapper (no registry
// serves the framework or ExoPlayer r1). Here it is a plain player with no decoder and no picture:
// prepare() goes PREPARING -> BUFFERING -> READY, the position advances on the main looper's clock
// (Handler + SystemClock.uptimeMillis, so Robolectric's clock drives it) while playWhenReady is
// set, from the start position (seekTo) until the duration, then the state is ENDED. Listeners
// hear every state change on the main thread, as ExoPlayer's event handler delivers them.
package com.google.android.libraries.mediaframework.exoplayerextensions;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

public class ExoplayerWrapper {

    public interface PlaybackListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Duration used until the caller sets the real one with setDuration. */
    public static final long DEFAULT_DURATION_MS = 10 * 60 * 1000L;
    /** How long preparing and (re)buffering take. */
    static final long BUFFERING_MS = 300;

    private final Video video;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<PlaybackListener> listeners = new CopyOnWriteArrayList<>();

    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = DEFAULT_DURATION_MS;
    /** Position at anchorTime; while READY and playWhenReady it grows from there with the clock. */
    private long anchorPosition;
    private long anchorTime;
    private boolean released;

    private final Runnable toBuffering = new Runnable() {
        @Override
        public void run() {
            setState(ExoPlayer.STATE_BUFFERING);
            handler.postDelayed(toReady, BUFFERING_MS);
        }
    };

    private final Runnable toReady = new Runnable() {
        @Override
        public void run() {
            setState(anchorPosition >= durationMs ? ExoPlayer.STATE_ENDED : ExoPlayer.STATE_READY);
        }
    };

    private final Runnable toEnded = new Runnable() {
        @Override
        public void run() {
            anchorPosition = durationMs;
            setState(ExoPlayer.STATE_ENDED);
        }
    };

    public ExoplayerWrapper(Video video) {
        this.video = video;
    }

    public void addListener(PlaybackListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /** Starts loading the video; an empty URL fails with onError and leaves the player IDLE. */
    public void prepare() {
        if (released || state != ExoPlayer.STATE_IDLE) {
            return;
        }
        if (video == null || video.getUrl() == null || video.getUrl().isEmpty()) {
            final Exception error = new IllegalArgumentException("No video URL to play");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlaybackListener l : listeners) {
                        l.onError(error);
                    }
                }
            });
            return;
        }
        setState(ExoPlayer.STATE_PREPARING);
        handler.postDelayed(toBuffering, BUFFERING_MS);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        long position = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        anchorPosition = position;
        anchorTime = SystemClock.uptimeMillis();
        scheduleEnd();
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Moves to the position; a prepared player re-buffers there first. */
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        anchorPosition = Math.max(0, Math.min(positionMs, durationMs));
        anchorTime = SystemClock.uptimeMillis();
        if (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED) {
            setState(ExoPlayer.STATE_BUFFERING);
            handler.postDelayed(toReady, BUFFERING_MS);
        }
    }

    public long getCurrentPosition() {
        if (state == ExoPlayer.STATE_READY && playWhenReady) {
            return Math.min(durationMs, anchorPosition + SystemClock.uptimeMillis() - anchorTime);
        }
        return anchorPosition;
    }

    public long getDuration() {
        return durationMs;
    }

    /** Sets the media's duration (the caller knows it from the catalog). */
    public void setDuration(long durationMs) {
        long position = getCurrentPosition();
        this.durationMs = Math.max(0, durationMs);
        anchorPosition = Math.min(position, this.durationMs);
        anchorTime = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public int getPlaybackState() {
        return state;
    }

    /** Stops for good: state IDLE, no further callbacks. */
    public void release() {
        if (released) {
            return;
        }
        anchorPosition = getCurrentPosition();
        released = true;
        state = ExoPlayer.STATE_IDLE;
        handler.removeCallbacks(toBuffering);
        handler.removeCallbacks(toReady);
        handler.removeCallbacks(toEnded);
        listeners.clear();
    }

    private void setState(int newState) {
        anchorPosition = getCurrentPosition();
        anchorTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(toBuffering);
        handler.removeCallbacks(toReady);
        state = newState;
        scheduleEnd();
        notifyState();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(toEnded);
        if (!released && state == ExoPlayer.STATE_READY && playWhenReady) {
            handler.postDelayed(toEnded, Math.max(0, durationMs - anchorPosition));
        }
    }

    private void notifyState() {
        final boolean when = playWhenReady;
        final int current = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (PlaybackListener l : listeners) {
                    l.onStateChanged(when, current);
                }
            }
        });
    }
}
