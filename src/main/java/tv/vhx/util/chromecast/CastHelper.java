/*
 * Wraps the Google Cast framework for one app context. It lazily obtains the shared CastContext,
 * its SessionManager, the current session and that session's RemoteMediaClient, caching each in a
 * field and re-fetching them after session and cast-state events. startListening registers for
 * session, cast-state and media-client events, and stopListening removes them and clears the
 * cached manager and session. loadVideo turns a CCVideoInfo into MediaInfo with metadata, custom
 * data and caption tracks, asks the receiver to load it, and tracks isLoadingVideo, videoIsLoaded
 * and currentProgress along the way. Events go out to one CastHelperListener and one
 * SessionStateListener, and subtitle changes go to the receiver as JSON on a custom message
 * namespace.
 */
package tv.vhx.util.chromecast;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.vhx.R;
import tv.vhx.model.VHXSubtitle;
import tv.vhx.util.LoggerHelper;
import tv.vhx.video.playback.PlaybackInfo;

public class CastHelper implements SessionManagerListener<Session> {

    private static final String TAG = "CastHelper";

    /**
     * Set true by a successful load result, or by startListening when the receiver is already
     * playing media with a positive id. Set false by a stop result or by a drop to NOT_CONNECTED.
     * getCurrentPosition only queries the receiver while this is true.
     */
    private boolean videoIsLoaded;
    /**
     * Holds the latest position from progressListener, or the start position of the last load
     * request. It is handed to listener.disconnected when the cast state drops to NOT_CONNECTED.
     */
    private long currentProgress;
    private boolean isLoadingVideo;

    private CCVideoInfo currentVideoInfo;
    /**
     * Both are set together by setSubtitleTracks. tracks fixes the order that selectSubtitle
     * indexes into, and cc maps each label to its vtt value and is sent as caption tracks in every
     * load.
     */
    private List<VHXSubtitle> tracks;
    private HashMap<String,Object> cc;

    private final SubtitleChannel subtitleChannel;
    private final Context context;

    /**
     * Each of these is filled lazily by its getter and kept once non-null. stopListening and the
     * CONNECTED cast state clear some of them so that the next getter call fetches them again from
     * the framework.
     */
    private CastContext castContext;
    private SessionManager sessionManager;
    private CastSession currentCastSession;
    private Session session;

    private CastStateListener castStateListener;
    private RemoteMediaClient.Listener remoteMediaClientListener;
    private SessionStateListener sessionStateListener;

    private CastHelperListener listener;

    /**
     * Kept as one final instance so that stopListening can remove the same object that
     * registerRemoteMediaClientListeners added with a 1000 ms update period.
     */
    private final RemoteMediaClient.ProgressListener progressListener = new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long currentPosition, long duration) {
            currentProgress = currentPosition;
            if (listener != null) {
                listener.onProgressUpdated(currentPosition, duration);
            }
        }
    };

    public interface CastActionCallback {
        void onFinish();
    }

    public interface CastHelperListener {
        void connected();
        void disconnected(long finalLocalPosition);
        void ready();
        void startedLoadingVideo();
        void failed();
        void onStatusChanged();
        void onProgressUpdated(long progress, long duration);
    }

    /**
     * updateManagerAndSessionInstances registers this as the message callback on a connected
     * session. Incoming messages are only logged. selectSubtitle sends its messages on the same
     * namespace.
     */
    private class SubtitleChannel implements Cast.MessageReceivedCallback {

        String getNamespace() {
            return "urn:x-cast:com.google.cast.vhx.subtitle";
        }

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            Log.d(TAG, "Subtitle message received: " + message);
        }
    }

    public interface SessionStateListener {
        void onSessionStateChanged(Session castSession);
    }

    private class SessionCastStateListener implements CastStateListener {

        SessionCastStateListener() {
        }

        /**
         * Reacts only to CONNECTED and NOT_CONNECTED; every other state is ignored.
         */
        @Override
        public void onCastStateChanged(int newState) {
            switch (newState) {
                case CastState.CONNECTED:
                    currentCastSession = null; // Nullify current cast session variable, so we can reacquire it.
                    // Refetches the session and registers the subtitle callback and media-client
                    // listeners before listener.connected runs, so that callback already sees a
                    // usable remote client.
                    updateManagerAndSessionInstances();

                    if (listener != null) {
                        listener.connected();
                    }
                    break;
                case CastState.NOT_CONNECTED:
                    long lastLocalPosition = currentProgress; // Save current local position before resetting the video state
                    videoIsLoaded = false;
                    // With currentVideoInfo cleared, getVideoInfo falls back to rebuilding the
                    // info from the receiver's custom data.
                    currentVideoInfo = null;

                    if (listener != null) {
                        listener.disconnected(lastLocalPosition);
                    }
                    break;
            }
        }
    }

    /**
     * castContext stays null when Play Services is unavailable or getSharedInstance throws, and
     * every getter below handles that null.
     */
    public CastHelper(Context appContext) {
        context = appContext;
        getCastContext(); // Initialize the shared cast context early
        subtitleChannel = new SubtitleChannel();
        videoIsLoaded = false;
    }

    private boolean isGoogleServiceAvailable() {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context); // 0 == SUCCESS
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Tries again on every call while castContext is still null. An exception is printed and the
     * method returns null.
     */
    public CastContext getCastContext() {
        try {
            if (context != null && castContext == null && isGoogleServiceAvailable()) {
                castContext = CastContext.getSharedInstance(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            castContext = null;
        }
        return castContext;
    }

    private SessionManager getManager() {
        if (sessionManager == null) {
            CastContext castContext = getCastContext();
            if (castContext != null) {
                sessionManager = castContext.getSessionManager();
            }
        }
        return sessionManager;
    }

    /**
     * Keeps the first non-null session it finds until that field is cleared, so a session that
     * changes in the framework is only seen after a clear or a refresh.
     */
    private CastSession getCurrentCastSession() {
        if (currentCastSession == null) {
            SessionManager manager = getManager();
            if (manager != null) {
                currentCastSession = manager.getCurrentCastSession();
            }
        }
        return currentCastSession;
    }

    private RemoteMediaClient getRemoteMediaClient() {
        RemoteMediaClient remoteMediaClient = null;

        CastSession session = getCurrentCastSession();
        if (session != null) {
            remoteMediaClient = session.getRemoteMediaClient();
        }

        return remoteMediaClient;
    }

    /**
     * Does nothing without Play Services. updateManagerAndSessionInstances runs first so that the
     * sessionManager field is set before this object is added to it as a listener. videoIsLoaded
     * is then worked out from the receiver's current state.
     */
    public void startListening(SessionStateListener sessionStateListener) {
        if (isGoogleServiceAvailable()) {
            updateManagerAndSessionInstances();
            setSessionStateListener(sessionStateListener);

            // When currentVideoInfo is null, getVideoInfo rebuilds the info from the receiver's
            // custom data. A playing receiver whose custom data carries a positive videoID
            // therefore counts as loaded.
            videoIsLoaded = isPlaying()
                    && getVideoInfo() != null && getVideoInfo().getVideoID() > 0;
            castStateListener = new SessionCastStateListener();

            if (sessionManager != null) {
                sessionManager.addSessionManagerListener(this);
            }

            CastContext context = getCastContext();
            if (context != null) {
                context.addCastStateListener(castStateListener);
            }

            // Skipped when updateManagerAndSessionInstances has already assigned the listener
            // field above.
            if (remoteMediaClientListener == null) {
                registerRemoteMediaClientListeners();
            }
        }
    }

    /**
     * Removes the listeners before clearing the cached manager and session. getRemoteMediaClient
     * below goes back through getManager and getCurrentCastSession to reach the client, which
     * fills those fields again from the cast context.
     */
    public void stopListening() {
        if (isGoogleServiceAvailable()) {
            CastContext context = getCastContext();

            setSessionStateListener(null);
            if (castStateListener != null && context != null) {
                context.removeCastStateListener(castStateListener);
            }

            if (sessionManager != null) {
                sessionManager.removeSessionManagerListener(this);
            }

            castStateListener = null;
            sessionManager = null;
            currentCastSession = null;

            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClientListener != null && remoteMediaClient != null) {
                remoteMediaClient.removeListener(remoteMediaClientListener);
                remoteMediaClient.removeProgressListener(progressListener);
            }

            remoteMediaClientListener = null;
        }
    }

    /**
     * Refreshes the cached manager and both session fields. Only when the cast session is
     * connected does it register the subtitle callback and the media-client listeners.
     */
    private void updateManagerAndSessionInstances() {
        sessionManager = getManager();
        session = getCurrentSession();
        currentCastSession = getCurrentCastSession();
        if (currentCastSession != null && currentCastSession.isConnected()) {
            try {
                currentCastSession.setMessageReceivedCallbacks(subtitleChannel.getNamespace(), subtitleChannel);
            } catch (IOException ioe) {
                // An IOException from registering the subtitle callback is printed, and the
                // media-client listeners are still registered after it.
                ioe.printStackTrace();
            }

            registerRemoteMediaClientListeners();
        }
    }

    private void registerRemoteMediaClientListeners() {
        // The field is assigned even when no remote client exists below, so the null check in
        // startListening counts it as registered from then on. The listener of an earlier call is
        // taken off the client below, so one listener stays registered.
        RemoteMediaClient.Listener previousListener = remoteMediaClientListener;
        // On each status update, a receiver that is idle because the media finished triggers
        // PlaybackInfo.finishedVideoPlayback. listener.onStatusChanged runs for every update,
        // whatever the state.
        remoteMediaClientListener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
                if (remoteMediaClient != null
                        && remoteMediaClient.getMediaStatus() != null
                        && remoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
                        && remoteMediaClient.getMediaStatus().getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {

                    PlaybackInfo.finishedVideoPlayback(context, -1);

                }

                if (listener != null) {
                    listener.onStatusChanged();
                }
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        };

        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(previousListener);
            remoteMediaClient.addListener(remoteMediaClientListener);
            // The second argument is the update period in milliseconds, so progress arrives about
            // once a second.
            remoteMediaClient.addProgressListener(progressListener, 1000);
        }
    }

    public void registerCastHelperListener(CastHelperListener listener) {
        this.listener = listener;
    }

    public void unregisterCastHelperListener() {
        this.listener = null;
    }

    /**
     * manager.getCurrentSession can throw IllegalStateException off the main thread. The session
     * then stays null, and the next call tries again.
     */
    private Session getCurrentSession() {
        if (session == null) {
            SessionManager manager = getManager();
            if (manager != null) {
                try {
                    session = manager.getCurrentSession();
                } catch (IllegalStateException e) {
                    LoggerHelper.debugLog(this, "Tried to get session out of main thread.");
                }
            }
        }
        return session;
    }

    public boolean isConnected() {
        Session session = getCurrentSession();
        return session != null && session.isConnected();
    }

    /**
     * subs must be non-null because it is iterated directly. With duplicate labels, the later vtt
     * overwrites the earlier one in cc while tracks keeps both entries. This must be called before
     * loadVideo, or cc is sent as null tracks.
     */
    public void setSubtitleTracks(List<VHXSubtitle> subs) {
        tracks = subs;
        cc = new HashMap<>();
        for (VHXSubtitle sub : subs) {
            cc.put(sub.label, sub.vtt);
        }
    }

    /**
     * Index 0 sends DISABLE_CC. Index n ≥ 1 sends ENABLE_CC with the label of tracks.get(n-1); for
     * example, index 2 sends the second track's label. With tracks null or empty, ENABLE_CC goes
     * out without a language. Nothing is sent when there is no session or it is disconnected or
     * suspended.
     */
    public void selectSubtitle(int index) {
        CastSession session = getCurrentCastSession();
        if (session != null && !session.isDisconnected() && !session.isSuspended()) {
            Map<String, String> map = new HashMap<>();
            map.put("type", index == 0 ? "DISABLE_CC" : "ENABLE_CC");
            if (index > 0 && tracks != null && !tracks.isEmpty()) {
                map.put("language", tracks.get(index - 1).label);
            }
            // The JSON built from the map looks like {"type":"ENABLE_CC","language":label}. The
            // result is only logged.
            session.sendMessage(subtitleChannel.getNamespace(), new JSONObject(map).toString()).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    try {
                        LoggerHelper.debugLog(CastHelper.this, "Subtitle change " + (status.isSuccess() ? "success" : "failure"));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Stores the info before the load request, so restartVideo and getVideoInfo use it even when
     * no remote client exists or the load fails.
     */
    public void loadVideo(CCVideoInfo videoInfo) {
        currentVideoInfo = videoInfo;
        loadVideo(
                videoInfo.getVideoURI(),
                videoInfo.getMimeType(),
                videoInfo.getSelectedSub(),
                videoInfo.getLastPosition(),
                videoInfo.getCustomMap()
        );
    }

    /**
     * Reads title, description and thumbnail back from the custom map. mimeType must be non-null
     * because of toLowerCase. These steps run outside the try below, so an exception here reaches
     * the caller.
     */
    private void loadVideo(String url, String mimeType, int selectedSubtitle, long lastPosition, Map<String, Object> map) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, (String) map.get(CCVideoInfo.TITLE_KEY));
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, (String) map.get(CCVideoInfo.DESCRIPTION_KEY));
        mediaMetadata.addImage(new WebImage(Uri.parse((String) map.get(CCVideoInfo.THUMBNAIL_KEY))));

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setContentType(mimeType.toLowerCase())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .setMediaTracks(null)
                .setCustomData(new JSONObject(map))
                .build();

        // The load's custom data has the shape {"cc": {"tracks": label→vtt map, "active": null}}.
        Map<String, Object> closedCaptions = new HashMap<>();
        closedCaptions.put("tracks", cc);
        closedCaptions.put("active", null);

        Map<String, Object> data = new HashMap<>();
        data.put("cc", closedCaptions);

        // Exceptions from the client lookup or the load request are printed and swallowed, and
        // listener.failed is not called for them.
        try {
            LoggerHelper.debugLog(this, "Requesting RemoteMediaClient...");
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {

                // The flag and startedLoadingVideo are set only when a client exists. Without a
                // client, nothing is loaded and no listener callback fires.
                isLoadingVideo = true;

                LoggerHelper.debugLog(this, "RemoteMediaClient instance acquired.");
                if (listener != null) {
                    listener.startedLoadingVideo();
                }

                // Presets the progress to the start position, so a disconnect before the first
                // progress update reports where playback began.
                currentProgress = lastPosition;
                LoggerHelper.debugLog(this, "Loading video on ChromeCast...");
                remoteMediaClient
                        .load(
                                mediaInfo,
                                true,
                                lastPosition,
                                new JSONObject(data)
                        ).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                            @Override
                            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                                // Cleared for both the success and failure outcomes.
                                isLoadingVideo = false;

                                // Status code 2103 is treated as a successful load as well.
                                if (mediaChannelResult.getStatus().isSuccess() || mediaChannelResult.getStatus().getStatusCode() == 2103) {
                                    videoIsLoaded = true;
                                    // The stored subtitle choice is sent only after a load that
                                    // counts as successful, and on the same path that calls ready.
                                    selectSubtitle(selectedSubtitle);
                                    if (listener != null) {
                                        listener.ready();
                                    }
                                    LoggerHelper.debugLog(CastHelper.this, "Loaded video with status: "+mediaChannelResult.getStatus().getStatusCode()+", is success: "+mediaChannelResult.getStatus().isSuccess());
                                } else {
                                    LoggerHelper.debugLog(CastHelper.this, "Failed with status: "+mediaChannelResult.getStatus().getStatusCode());

                                    if (listener != null) {
                                        listener.failed();
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isVideoLoaded() {
        return videoIsLoaded;
    }

    public boolean isPlaying() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        return remoteMediaClient != null && remoteMediaClient.isPlaying();
    }

    public boolean isPlayingOrBuffering() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        return remoteMediaClient != null && (remoteMediaClient.isPlaying() || remoteMediaClient.isBuffering());
    }

    public boolean isBuffering() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        return remoteMediaClient != null && remoteMediaClient.isBuffering();
    }

    public boolean isLoadingVideo() {
        return isLoadingVideo;
    }

    /**
     * Returns currentVideoInfo when it is set. Otherwise it builds a new instance from the
     * receiver's MediaInfo custom data, reading the CCVideoInfo keys with null or 0 defaults and
     * taking the MIME type from the content type. lastPosition comes from getCurrentPosition,
     * which is -1 unless a video is loaded. Returns null when there is no client, no MediaInfo or
     * no custom data.
     */
    public CCVideoInfo getVideoInfo() {
        CCVideoInfo videoInfo = null;
        if (currentVideoInfo != null) {
            videoInfo = currentVideoInfo;
        } else {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null && remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getCustomData() != null) {
                MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
                JSONObject customData = mediaInfo.getCustomData();
                CCVideoInfo.Builder builder = new CCVideoInfo.Builder()
                        .setUrl(customData.optString(CCVideoInfo.VIDEO_URI_KEY, null))
                        .setMimeType(mediaInfo.getContentType())
                        .setLastPosition(getCurrentPosition())
                        .setVideoID(customData.optLong(CCVideoInfo.VIDEO_ID_KEY, 0))
                        .setVideoTitle(customData.optString(CCVideoInfo.TITLE_KEY, null))
                        .setVideoDescription(customData.optString(CCVideoInfo.DESCRIPTION_KEY, null))
                        .setVideoDuration(customData.optLong(CCVideoInfo.DURATION_KEY, 0))
                        .setVideoThumbnailURI(customData.optString(CCVideoInfo.THUMBNAIL_KEY, null))
                        .setVideoAccentColorHEX(customData.optString(CCVideoInfo.COLOR_KEY, null));

                videoInfo = builder.create();
            }
        }

        return videoInfo;
    }

    public void togglePlayback() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.togglePlayback();
        }
    }

    /**
     * Works only with locally stored info. It sets that info's start to 0 and sends a full new
     * load rather than a seek.
     */
    public void restartVideo() {
        if (currentVideoInfo != null) {
            currentVideoInfo.setLastPosition(0);
            loadVideo(currentVideoInfo);
        }
    }

    /**
     * Returns null when there is no remote client.
     */
    private PendingResult<RemoteMediaClient.MediaChannelResult> stopPlaybackOnRemoteClient() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        return remoteMediaClient == null ? null : remoteMediaClient.stop();
    }

    /**
     * The callback never fires without a remote client. When a result arrives, videoIsLoaded is
     * cleared whatever its status.
     */
    public void stop(CastActionCallback callback) {
        PendingResult<RemoteMediaClient.MediaChannelResult> result = stopPlaybackOnRemoteClient();
        if (result != null) {
            result.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                    videoIsLoaded = false;
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Returns the pending seek result, or null when there is no client, so callers can attach
     * their own handling.
     */
    PendingResult<RemoteMediaClient.MediaChannelResult> seekTo(long pos) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        return remoteMediaClient == null ? null : remoteMediaClient.seek(pos);
    }

    /**
     * The callback runs after any seek result, whether it succeeded or not, and never runs when
     * there is no client.
     */
    public void seekTo(long pos, CastActionCallback callback) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.seek(pos).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Returns -1 when there is no remote client.
     */
    public long getVideoDuration() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        return remoteMediaClient == null ? -1 : remoteMediaClient.getStreamDuration();
    }

    long getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Returns -1 when there is no client, no loaded video, or the position query throws.
     */
    public long getCurrentPosition() {
        long currentPosition = -1;

        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && videoIsLoaded) {
            try {
                currentPosition = remoteMediaClient.getApproximateStreamPosition();
            } catch (Exception e) {}
        }

        return currentPosition;
    }

    /**
     * The selector built from the cast_app_id resource is set after CastButtonFactory has set up
     * the button, so it replaces whatever selector the factory applied.
     */
    public void setUpMediaRouteButton(MediaRouteButton mediaButton) {
        if (isGoogleServiceAvailable()) {
            MediaRouteSelector selector = new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(context.getResources().getString(R.string.cast_app_id)))
                    .build();

            CastButtonFactory.setUpMediaRouteButton(context, mediaButton);
            mediaButton.setRouteSelector(selector);
        }
    }

    private void setSessionStateListener(SessionStateListener sessionStateListener) {
        this.sessionStateListener = sessionStateListener;
    }

    @Override
    public void onSessionStarting(Session castSession) {
    }

    /**
     * Stores the new session before the refresh, so getCurrentSession keeps it instead of asking
     * the manager.
     */
    @Override
    public void onSessionStarted(Session castSession, String sessionId) {
        this.session = castSession;
        updateManagerAndSessionInstances();

        if (sessionStateListener != null) {
            sessionStateListener.onSessionStateChanged(session);
        }
    }

    @Override
    public void onSessionStartFailed(Session castSession, int error) {
    }

    @Override
    public void onSessionEnding(Session castSession) {
    }

    /**
     * Clears the cached session only when it is the one that ended. The refresh that follows may
     * fetch another current session from the manager, and the listener receives the result, which
     * can be null.
     */
    @Override
    public void onSessionEnded(Session castSession, int error) {
        if (this.session == castSession) {
            this.session = null;
        }

        updateManagerAndSessionInstances();
        if (sessionStateListener != null) {
            sessionStateListener.onSessionStateChanged(session);
        }
    }

    @Override
    public void onSessionResuming(Session castSession, String sessionId) {
    }

    /**
     * Handled the same way as onSessionStarted: the resumed session is cached, the instances are
     * refreshed, and the listener is notified.
     */
    @Override
    public void onSessionResumed(Session castSession, boolean wasSuspended) {
        this.session = castSession;
        updateManagerAndSessionInstances();

        if (sessionStateListener != null) {
            sessionStateListener.onSessionStateChanged(session);
        }
    }

    @Override
    public void onSessionResumeFailed(Session castSession, int error) {
    }

    @Override
    public void onSessionSuspended(Session castSession, int reason) {
    }
}
