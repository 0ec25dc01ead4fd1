/*
 * Hosts TV video playback. The controls fragment calls setVideoPath to build an ImaTvPlayer, with
 * an optional ad tag, inside the video frame. It then drives that player through playPause,
 * seekTo, fastForward and rewind, which update mPlaybackState and send play, pause, firstplay and
 * seeked analytics. A background thread started in onResume and interrupted in onPause polls the
 * position once a second and feeds the listener's timecode callback. That callback saves play
 * state and reports a timeupdate on each tenth second. Media keys go to the controls fragment,
 * while gamepad triggers call this class's own rewind and fastForward.
 */
package tv.vhx.tv.player;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;

import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.R;
import tv.vhx.api.AnalyticsClient;
import tv.vhx.api.AnalyticsService;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXVideo;
import tv.vhx.model.VHXVideoFile;
import tv.vhx.tv.LeanbackActivity;
import tv.vhx.util.ActivityExtraHelper;
import tv.vhx.util.CustomMediaController;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.SizeHelper;
import tv.vhx.video.playback.Playlist;
import tv.vhx.video.player.ImaTvPlayer;

/**
 * Simple {@link Activity} that populates ({@link PlaybackOverlayFragment}.
 */
public class PlaybackOverlayActivity extends LeanbackActivity {

    /**
     * The trigger acts above 0.5 and rearms only once both triggers drop below 0.45. This keeps
     * jitter around a single threshold from repeating a seek.
     */
    private static final float GAMEPAD_TRIGGER_INTENSITY_ON = 0.5f;
    private static final float GAMEPAD_TRIGGER_INTENSITY_OFF = 0.45f;

    private static final String TAG = PlaybackOverlayActivity.class.getSimpleName();

    private FrameLayout videoPlayerContainer;
    private AnalyticsService analyticsService;
    private boolean gamepadTriggerPressed = false;

    public enum LeanbackPlaybackState {
        PLAYING, PAUSED, IDLE
    }

    /**
     * The tracking thread and onPause both read this value. Only PLAYING lets timecodes be
     * reported and lets onPause ask to keep playing visible behind.
     */
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;

    /**
     * Resume offset in milliseconds, taken from the video's saved play state. On the first play,
     * playPause seeks to it once and then resets it to 0.
     */
    private int startPositionMS = 0;

    private long mStartTimeMillis;
    /**
     * Duration in milliseconds; it stays -1 until setVideoPath sets it, and fastForward does
     * nothing while it is -1.
     */
    private long mDurationMS = -1;
    /**
     * Last reported position in whole seconds. The listener's timecode callback sets it, and every
     * analytics event sends it.
     */
    private long timecode = 0;
    private String mimeType;
    /**
     * Several flags are set per video or per visible-behind cycle. ended makes the ended event
     * fire once. firstPlay makes the first play report firstplay instead of play. canceled marks a
     * pause forced by onVisibleBehindCanceled, so onResume restarts playback. gotLogged is handed
     * back to the caller on back.
     */
    private boolean ended;
    private boolean firstPlay;
    private boolean canceled;
    private boolean gotLogged;
    private VHXVideo vhxVideo;
    private VHXVideoFile vhxVideoFile;
    private ImaTvPlayer imaPlayer;
    private Handler analyticsHandler;

    private PlaybackOverlayFragment controlsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_playback);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoPlayerContainer = findViewById(R.id.video_frame);
        bitrate = findViewById(R.id.bitrate);

        analyticsService = AnalyticsClient.getAnalyticsService(this);

        loadViews();

        analyticsHandler = new Handler();

        // Looked up after setContentView, which inflates the layout that holds this fragment.
        controlsFragment = (PlaybackOverlayFragment) getFragmentManager()
                .findFragmentById(R.id.playback_controls_fragment);

        canceled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh tracking thread, and onPause interrupts and drops it, so
        // polling only runs while the activity is in front.
        startTrackPlaybackThread();
        // Playback that onVisibleBehindCanceled stopped is restarted here, and the flag is cleared
        // so it restarts only once.
        if (canceled){
            canceled = false;
            playPause(true);
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("logged", gotLogged);
        // The caller receives the "logged" flag.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void setGotLogged(boolean gotLogged) {
        this.gotLogged = gotLogged;
    }

    @Override
    public void onVisibleBehindCanceled() {
        // Set before stopping so that the next onResume knows to restart playback.
        canceled = true;
        stopPlayback();
        super.onVisibleBehindCanceled();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onPause() {
        super.onPause();

        if(trackThread != null) {
            trackThread.interrupt();
            trackThread = null;
        }

        // Where SizeHelper.isFireTV is true, playback always pauses on leaving the foreground.
        // Elsewhere, a playing player asks to stay visible behind and pauses if the request is
        // refused. In every other case, visible-behind is turned off.
        if(SizeHelper.isFireTV(this)) {
            stopPlayback();
        }
        else if (imaPlayer != null && mPlaybackState == LeanbackPlaybackState.PLAYING) {
            if(!requestVisibleBehind(true)){
                stopPlayback();
            }
        } else {
            requestVisibleBehind(false);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        // Releases the player and clears the field, so isAdPlaying and isAllAdsCompleted return
        // false and getPosition returns -1 afterwards.
        if (imaPlayer != null) {
            imaPlayer.release();
            imaPlayer = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void loadViews() {
    }

    /**
     * Replaces any current player with a new ImaTvPlayer for url, which starts at the saved
     * play-state offset. playPause(true) calls the player directly, so this method must run first.
     * spinner is hidden once the content or ad player leaves the buffering and preparing states.
     */
    public void setVideoPath(final VHXVideo video, final VHXVideoFile videoFile, final String url, final String adTag, final View spinner) {
        vhxVideo = video;
        vhxVideoFile = videoFile;
        mStartTimeMillis = 0;
        // Seconds to milliseconds, widened to long: 95 seconds gives 95000 ms.
        mDurationMS = vhxVideo.duration_seconds * 1000L;

        if (vhxVideo.getPlayState() != null){
            // The saved timecode is in seconds, so 42 becomes a start of 42000 ms.
            startPositionMS = vhxVideo.getPlayState().timecode * 1000;
        } else {
            startPositionMS = 0;
        }

        if (imaPlayer != null) {
            imaPlayer.release();
            imaPlayer = null;
        }

        videoPlayerContainer.removeAllViews();

        Video.VideoType type = Video.VideoType.MP4;
        // Maps the file's delivery method to a player type: "hls" and "dash" select those formats,
        // and any other value plays as MP4.
        switch (videoFile.method){
            case "hls": type = Video.VideoType.HLS; break;
            case "dash": type = Video.VideoType.DASH; break;
            default: type = Video.VideoType.MP4; break;
        }

        Video videoWrapper = new Video(url, type);
        // Resetting these for each video lets ended and firstplay be reported again for the new
        // video.
        ended = false;
        firstPlay = true;
        mimeType = videoFile.mimeType;
        imaPlayer = new ImaTvPlayer(this, videoPlayerContainer, videoWrapper, adTag, startPositionMS);
        // Without an ad tag the controls row is built at once. With one, it waits until the ads
        // end or fail, or until the content leaves buffering.
        if(adTag == null) {
            controlsFragment.updatePlaybackRow();
        }
        else {
            imaPlayer.addAdsListener(new ExoplayerWrapper.PlaybackListener() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        controlsFragment.updatePlaybackRow();
                    }
                    else if(playbackState != ExoPlayer.STATE_BUFFERING && playbackState != ExoPlayer.STATE_PREPARING) {
                        spinner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    controlsFragment.updatePlaybackRow();
                    e.printStackTrace();
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
            });
        }
        imaPlayer.addPlaybackListener(new ExoplayerWrapper.PlaybackListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner hides on the first state that is neither buffering nor
                // preparing. Without ads the controls row was built at once and is left as it is.
                if(playbackState != ExoPlayer.STATE_BUFFERING && playbackState != ExoPlayer.STATE_PREPARING) {
                    if (adTag != null) {
                        controlsFragment.updatePlaybackRow();
                    }
                    spinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                // On a content error the player is released and the state set to IDLE. The
                // fragment's blockStream is then called, and the fragment is asked to play the
                // same video again.
                imaPlayer.release();
                imaPlayer = null;
                mPlaybackState = LeanbackPlaybackState.IDLE;
                controlsFragment.blockStream();
                controlsFragment.play(vhxVideo);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
        });
    }

    /**
     * Returns false when there is no player. onKeyDown uses this to keep play/pause keys from
     * reaching the controls during an ad.
     */
    protected boolean isAdPlaying(){
        return imaPlayer != null && imaPlayer.isAdPlaying();
    }

    protected boolean isAllAdsCompleted(){
        return  imaPlayer != null && imaPlayer.isAllAdsCompleted();
    }

    private int resWidth, resHeight;
    private TextView bitrate;

    private Thread trackThread;

    /**
     * Analytics responses are ignored on success; on failure the request URL is logged in debug
     * mode.
     */
    private final retrofit.Callback<String> analyticsCallback = new retrofit.Callback<String>() {
        @Override
        public void success(String s, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {
            LoggerHelper.debugLog(PlaybackOverlayActivity.this, error.getUrl());
            error.printStackTrace();
        }
    };

    private final long mTotalBytesLoaded = 0;
    private final long mTotalBytesLoadedMilliSeconds = 0;
    private final long mBytesLoaded = 0;
    private final long mBytesLoadedMilliSeconds = 0;

    /**
     * Pauses without sending a pause analytics event, unlike playPause(false). It then tells the
     * fragment, so its controls show the paused state.
     */
    private void stopPlayback() {
        if (imaPlayer != null) {
            imaPlayer.pause();
            mPlaybackState = LeanbackPlaybackState.PAUSED;
            controlsFragment.playbackStateChanged();
        }
    }

    private void startTrackPlaybackThread() {
        trackThread = new Thread() {
                public void run() {
                    Handler mainHandler = new Handler(getMainLooper());
                    Runnable showBitrate = new Runnable() {
                        @Override
                        public void run() {
                            String bitrateText = "";
                            if (resWidth > 0)
                                bitrateText += "resolution: " + resWidth + "x" + resHeight + "  ";
                            if (vhxVideoFile != null)
                                bitrateText += "[" + vhxVideoFile.format + "/" + vhxVideoFile.codec + "]" + "  ";
                            bitrate.setText(bitrateText);
                        }
                    };

                    // Reports the playback position once a second until the activity finishes or the thread is interrupted
                    while (!isFinishing()) {
                        try {
                            sleep(1000);
                            // Runs on the background thread about once a second. It reports only
                            // while playing, when a player and mime type are set and the position
                            // has moved past 0.
                            if (imaPlayer != null && mimeType != null && mPlaybackState == LeanbackPlaybackState.PLAYING && imaPlayer.getCurrentPosition() > 0){
                                listener.timecode(imaPlayer.getCurrentPosition());
                            }
                        } catch (InterruptedException e) {
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        trackThread.start();
    }

    /**
     * Position in milliseconds, or -1 when there is no player.
     */
    public int getPosition() {
        if (imaPlayer == null) return -1;
        return (int)imaPlayer.getCurrentPosition();
    }

    public void setPlaybackState(LeanbackPlaybackState state) {
        mPlaybackState = state;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playback_overlay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With doPlay true and the state not PLAYING, it seeks once to any pending resume offset,
     * plays, and sends firstplay on the video's first play or play afterwards. Every other call
     * pauses if a player exists and reports pause when a video is set, so playPause(true) while
     * already PLAYING also pauses.
     */
    public void playPause(boolean doPlay) {
        if (doPlay && mPlaybackState != LeanbackPlaybackState.PLAYING) {
            mPlaybackState = LeanbackPlaybackState.PLAYING;
            if (startPositionMS > 0) {
                imaPlayer.seekTo(startPositionMS);
                listener.seeked();
                startPositionMS = 0;
            }
            imaPlayer.play();
            mStartTimeMillis = System.currentTimeMillis();
            if(firstPlay) {
                firstPlay = false;
                analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(this, "firstplay", 0, null, true, timecode, vhxVideo, mimeType, false), analyticsCallback);
            }
            else {
                listener.play();
            }
        } else if (imaPlayer != null) {
            mPlaybackState = LeanbackPlaybackState.PAUSED;
            imaPlayer.pause();
            if(listener != null && vhxVideo != null) {
                listener.pause();
            }
        }
    }

    /**
     * Clamps the request to the range 0 to mDurationMS before seeking. With a duration of 600000,
     * a request of 605000 seeks to 600000 and a request of -4000 seeks to 0. The start-time stamp
     * is reset on each seek.
     */
    private void seekPosition(int requestedPosition) {
        int position;

        if (requestedPosition > mDurationMS) {
            position = (int)mDurationMS;
        } else if (requestedPosition < 0) {
            position = 0;
            mStartTimeMillis = System.currentTimeMillis();
        } else {
            position = requestedPosition;
        }
        imaPlayer.seekTo(position);
        mStartTimeMillis = System.currentTimeMillis();
    }

    public void fastForward() {
        // Fast-forward is skipped while the duration is unknown. Rewind is not. Both are skipped
        // while there is no player.
        if (mDurationMS != -1 && imaPlayer != null) {
            // Jumps 10 seconds ahead; at 595000 of 600000 ms the 605000 request clamps to 600000.
            seekPosition((int) (imaPlayer.getCurrentPosition() + 10000));
            listener.seeked();
        }
    }

    public void rewind() {
        if (imaPlayer != null) {
            // Steps back 10 seconds; from 4000 ms the -6000 request clamps to 0.
            seekPosition((int) (imaPlayer.getCurrentPosition() - 10000));
            listener.seeked();
        }
    }

    /**
     * Seeks to an absolute position and schedules a debounced seeked report.
     */
    public void seekTo(int positionMS) {
        seekPosition(positionMS);
        listener.seeked();
    }

    /**
     * Turns playback events into analytics calls, and every event carries the last timecode in
     * seconds. The playlist, stop, fullscreen and visibility callbacks do nothing here.
     */
    private final CustomMediaController.MediaControllerListener listener = new CustomMediaController.MediaControllerListener() {
        @Override
        public void play() {
            analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(PlaybackOverlayActivity.this, "play", 0, null, true, timecode, vhxVideo, mimeType, false), analyticsCallback);
        }

        @Override
        public void pause() {
            analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(PlaybackOverlayActivity.this, "pause", 0, null, true, timecode, vhxVideo, mimeType, false), analyticsCallback);
        }

        @Override
        public void timecode(long millis) {
            // Stores the position in seconds and acts only on multiples of 10. For example, 125400
            // ms gives 125 and is skipped, while 130000 gives 130, which saves play state and
            // sends a timeupdate marked 10. Since polling runs about once a second, a given
            // multiple of 10 can match on two polls or on none.
            if ((timecode = millis / 1000) % 10 == 0){
                PlayState.createEntry(vhxVideo.vhxId, (int) timecode, mDurationMS);
                analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(PlaybackOverlayActivity.this, "timeupdate", 10, null, true, timecode, vhxVideo, mimeType, false), analyticsCallback);
            }
        }

        @Override
        public void seeked() {
            // Each seek cancels any pending seeked report and posts a new one 3 seconds later, so
            // a burst of seeks sends one event with the timecode current at that time.
            analyticsHandler.removeCallbacksAndMessages(null);
            analyticsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(PlaybackOverlayActivity.this, "seeked", 0, null, true, timecode, vhxVideo, mimeType, false), analyticsCallback);
                }
            }, 3000);
        }

        @Override
        public void finished(boolean hasEnded, boolean playNext) {
            // Sends ended at most once per video, whatever the arguments; setVideoPath clears the
            // flag for the next video.
            if (!ended) {
                ended = true;

                analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(PlaybackOverlayActivity.this, "ended", 0, null, true, timecode, vhxVideo, mimeType, false), analyticsCallback);
            }
        }

        @Override
        public void loadItemOnPlaylist(int nextPosition) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFullscreen(boolean isFullscreen) {
        }

        @Override
        public void onControlsVisibilityChanged(boolean isShowing) {
        }


        @Override
        public Playlist getPlaylist() {
            // Builds a new Playlist from the stored list on every call.
            return new Playlist(ActivityExtraHelper.getPlaylist());
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Play/pause keys are ignored while an ad plays. Skip keys and the R1 and L1 buttons move
        // to the next or previous item and consume the event. Play/pause, rewind and fast-forward
        // keys, and the L2 and R2 buttons, still pass on to super.
        if ((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
                && !isAdPlaying()) {
            controlsFragment.playPausePressed();
        } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD) || keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            controlsFragment.next(true);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD) || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            controlsFragment.prev(true);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
            controlsFragment.rewind();
        } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) || keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            controlsFragment.fastForward();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The left trigger rewinds and the right one fast-forwards, once per press.
        // gamepadTriggerPressed blocks repeats until both axes drop below the off threshold. If
        // both triggers cross at once, the left one wins.
        if(event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > GAMEPAD_TRIGGER_INTENSITY_ON &&
                !gamepadTriggerPressed) {

            rewind();
            gamepadTriggerPressed = true;
        }
        else if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > GAMEPAD_TRIGGER_INTENSITY_ON &&
                !gamepadTriggerPressed) {

            fastForward();
            gamepadTriggerPressed = true;
        }
        else if((event.getAxisValue(MotionEvent.AXIS_LTRIGGER) < GAMEPAD_TRIGGER_INTENSITY_OFF) &&
                event.getAxisValue(MotionEvent.AXIS_RTRIGGER) < GAMEPAD_TRIGGER_INTENSITY_OFF) {

            gamepadTriggerPressed = false;
        }

        return super.onGenericMotionEvent(event);
    }
}
