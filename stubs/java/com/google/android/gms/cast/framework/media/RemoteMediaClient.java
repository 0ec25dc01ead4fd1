// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.media.RemoteMediaClient:
// here it is the stand-in receiver's player itself. It loads the given MediaInfo (duration from
// the receiver app's custom data "duration" in seconds, else DEFAULT_DURATION_MS), buffers
// briefly, plays, pauses, seeks and stops, advances its position on the main looper's clock
// (SystemClock.uptimeMillis, so Robolectric's clock drives it), finishes at the duration
// (PLAYER_STATE_IDLE + IDLE_REASON_FINISHED), and reports status to Listeners and progress to
// ProgressListeners on the main thread.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.internal.CompletedPendingResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK class, which relays commands to a receiver and reads state from its status
 * messages, this one keeps the player state itself: load and seek buffer for BUFFERING_MS, playing
 * schedules endOfMedia at the remaining time, and setState re-anchors the position to SystemClock
 * and starts or stops the progress tickers.
 */
public class RemoteMediaClient {

    private static final String TAG = "RemoteMediaClient";
    /** Receiver-side status code of a failed media command. */
    private static final int STATUS_FAILED = 2100;
    /** Duration used when the loaded media does not tell its own. */
    public static final long DEFAULT_DURATION_MS = 10 * 60 * 1000L;
    /** How long the receiver buffers after a load or seek before it plays. */
    static final long BUFFERING_MS = 300;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface MediaChannelResult extends Result {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<ProgressListener, Runnable> progressTickers = new LinkedHashMap<>();
    private final Map<ProgressListener, Long> progressPeriods = new LinkedHashMap<>();

    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private boolean playWhenBuffered;
    private long durationMs;
    /** Position at anchorTime; while playing the position grows from there with the clock. */
    private long anchorPosition;
    private long anchorTime;
    private boolean detached;
    /** True while the progress tickers are scheduled. */
    private boolean ticking;

    private final Runnable endOfBuffering = new Runnable() {
        @Override
        public void run() {
            setState(playWhenBuffered ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                    MediaStatus.IDLE_REASON_NONE, anchorPosition);
        }
    };

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, durationMs);
        }
    };

    public RemoteMediaClient() {
    }

    /**
     * The SDK's load sends a request whose result completes when the receiver answers; here the
     * returned result is already complete, failing at once for a detached client or an empty
     * content id.
     */
    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition,
                                                  JSONObject customData) {
        notifySendingRequest();
        if (detached || mediaInfo == null || mediaInfo.getContentId().isEmpty()) {
            return result(STATUS_FAILED);
        }
        this.mediaInfo = mediaInfo;
        JSONObject appData = mediaInfo.getCustomData();
        // The SDK takes the duration from the receiver's media status; this stub reads seconds
        // from the app's custom data, so {"duration": 90} gives 90000 ms, and an absent, zero or
        // negative value gives 600000 ms.
        long seconds = appData == null ? 0 : appData.optLong("duration", 0);
        durationMs = seconds > 0 ? seconds * 1000 : DEFAULT_DURATION_MS;
        MediaMetadata metadata = mediaInfo.getMetadata();
        Log.i(TAG, "Receiver loads " + mediaInfo.getContentId() + " ("
                + (metadata == null ? "" : metadata.getString(MediaMetadata.KEY_TITLE)) + ") at "
                + playPosition + " ms, custom data " + customData);
        playWhenBuffered = autoplay;
        setState(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE, clamp(playPosition));
        notifyMetadata();
        return result(CommonStatusCodes.SUCCESS);
    }

    /**
     * play and pause are public in the SDK, where they send requests; here they are private, so
     * callers reach them only through togglePlayback, and during buffering they only change
     * whether playback starts afterwards.
     */
    private void play() {
        notifySendingRequest();
        if (!hasActiveMedia()) {
            return;
        }
        if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
            playWhenBuffered = true;
        } else {
            setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, getApproximateStreamPosition());
        }
    }

    private void pause() {
        notifySendingRequest();
        if (!hasActiveMedia()) {
            return;
        }
        if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
            playWhenBuffered = false;
        } else {
            setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, getApproximateStreamPosition());
        }
    }

    public void togglePlayback() {
        if (isPlaying() || (isBuffering() && playWhenBuffered)) {
            pause();
        } else {
            play();
        }
    }

    public PendingResult<MediaChannelResult> stop() {
        notifySendingRequest();
        if (!hasActiveMedia()) {
            return result(STATUS_FAILED);
        }
        setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, getApproximateStreamPosition());
        return result(CommonStatusCodes.SUCCESS);
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        notifySendingRequest();
        if (!hasActiveMedia()) {
            return result(STATUS_FAILED);
        }
        if (playerState != MediaStatus.PLAYER_STATE_BUFFERING) {
            playWhenBuffered = playerState == MediaStatus.PLAYER_STATE_PLAYING;
        }
        setState(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE, clamp(position));
        return result(CommonStatusCodes.SUCCESS);
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isBuffering() {
        return playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    /** Null until media has been loaded. */
    public MediaStatus getMediaStatus() {
        // The SDK gives null until a status arrives from the receiver; here a status exists from
        // the first successful load on, even after detach.
        return mediaInfo == null ? null : new MediaStatus(playerState, idleReason);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : durationMs;
    }

    public long getApproximateStreamPosition() {
        if (mediaInfo == null) {
            return 0;
        }
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return anchorPosition;
        }
        return clamp(anchorPosition + SystemClock.uptimeMillis() - anchorTime);
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean addProgressListener(final ProgressListener listener, final long periodMs) {
        if (listener == null || progressTickers.containsKey(listener) || periodMs <= 0) {
            return false;
        }
        Runnable ticker = new Runnable() {
            @Override
            public void run() {
                if (ticking && progressTickers.get(listener) == this) {
                    listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        progressTickers.put(listener, ticker);
        progressPeriods.put(listener, periodMs);
        if (ticking) {
            handler.postDelayed(ticker, periodMs);
        }
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable ticker = progressTickers.remove(listener);
        progressPeriods.remove(listener);
        if (ticker != null) {
            handler.removeCallbacks(ticker);
        }
    }

    /** Called by the stand-in CastSession when the session ends: no more callbacks from here. */
    public void detach() {
        detached = true;
        ticking = false;
        handler.removeCallbacks(endOfBuffering);
        handler.removeCallbacks(endOfMedia);
        for (Runnable ticker : progressTickers.values()) {
            handler.removeCallbacks(ticker);
        }
        progressTickers.clear();
        progressPeriods.clear();
        listeners.clear();
    }

    private boolean hasActiveMedia() {
        return !detached && mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    private long clamp(long position) {
        return Math.max(0, Math.min(position, durationMs));
    }

    /**
     * Moves the player to a new state at the given position, re-arms the clock-driven events and
     * reports the status.
     */
    private void setState(int state, int reason, long position) {
        anchorPosition = position;
        anchorTime = SystemClock.uptimeMillis();
        playerState = state;
        idleReason = state == MediaStatus.PLAYER_STATE_IDLE ? reason : MediaStatus.IDLE_REASON_NONE;

        handler.removeCallbacks(endOfBuffering);
        handler.removeCallbacks(endOfMedia);
        if (state == MediaStatus.PLAYER_STATE_BUFFERING) {
            handler.postDelayed(endOfBuffering, BUFFERING_MS);
        } else if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            handler.postDelayed(endOfMedia, durationMs - anchorPosition);
        }
        boolean active = hasActiveMedia();
        if (active != ticking) {
            ticking = active;
            for (Map.Entry<ProgressListener, Runnable> e : progressTickers.entrySet()) {
                handler.removeCallbacks(e.getValue());
                if (active) {
                    handler.postDelayed(e.getValue(), progressPeriods.get(e.getKey()));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onStatusUpdated();
                }
            }
        });
    }

    private void notifyMetadata() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onMetadataUpdated();
                }
            }
        });
    }

    private void notifySendingRequest() {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onSendingRemoteMediaRequest();
        }
    }

    private PendingResult<MediaChannelResult> result(int statusCode) {
        final Status status = new Status(statusCode);
        return new CompletedPendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
