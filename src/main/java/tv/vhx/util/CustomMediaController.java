/*
 * Drives the on-screen controls of a video player that plays either locally through an ImaPlayer
 * or remotely through a CastHelper. Each playback call picks its target by `helper.isConnected()`.
 * A self-reposting task, run every 100 ms on the controller layout, refreshes the time labels,
 * seek bar and button states, reports timecodes, flags the end of the video and shows a countdown
 * panel for the next playlist item. Taps are routed to play, pause, seek and playlist navigation,
 * and results are reported to a MediaControllerListener, which also supplies the playlist.
 * `updateProgressBar` starts the loop, `stop` lets it end after its next run, and `release`
 * cancels pending posts.
 */
package tv.vhx.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.MediaRouteButton;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import tv.vhx.BaseActivity;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXSubtitle;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.chromecast.CCVideoInfo;
import tv.vhx.util.chromecast.CastHelper;
import tv.vhx.video.playback.PlaybackInfo;
import tv.vhx.video.playback.Playlist;

public class CustomMediaController {

    private final ImageView fullscreenBtn;
    private final View topBarLayout;
    private final View bottomBarLayout;
    private final View controlsBar;
    private final RelativeLayout controllerLayout;
    private final ViewGroup adUIContainer;
    private final View continuousLayout;
    private final View previousMediaButton;
    private final View nextMediaButton;
    private final ImageView actionButton;
    private final TextView continuousTitle;
    private final TextView currentTime;
    private final TextView totalTime;
    private final SeekBar seekBar;
    private final ImageView continuousThumb;
    /**
     * Delay in milliseconds between runs of the update task, and also the delay before its first
     * run.
     */
    private final int UPDATE_TIME_INTERVAL = 100;
    private final Handler mHandler;
    private final MediaControllerListener listener;
    private final Context mContext;
    /**
     * Holds only the delayed `hide` runnable, so the auto-hide countdown can be cancelled and
     * restarted on its own.
     */
    private final Handler hideHandler;
    /**
     * Step used by rewind and forward: 10,000 ms, that is 10 seconds.
     */
    private final long DEFAULT_SEEK_INTERVAL = 10000;
    /**
     * Runs on the controller layout's queue and reposts itself only while `isUpdatingProgressBar`
     * is true. Every label, seek bar and end-of-video decision is recomputed from the player or
     * cast position on each run.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Picks h:mm:ss over mm:ss for both labels; a duration of 3,600,000 ms or more turns
            // it on.
            boolean hasHours = getDuration() >= DateUtils.HOUR_IN_MILLIS;
            long currentPosition = getCurrentPosition();
            long duration = getDuration();

            // A position of 0 re-arms the end-of-video latch, so replaying from the start can
            // report finish again.
            if (currentPosition == 0) {
                videoHasEnded = false;
            }

            // Clamps an overshoot; position 61,000 with duration 60,000 is shown as 60,000.
            if (currentPosition > duration && duration > 0) {
                currentPosition = duration;
            }

            // Until a duration is known, or while the loop is not flagged as running, both labels
            // read "--:--".
            if (duration <= 0 || !hasStarted()) {
                currentTime.setText(format(-1, false));
                totalTime.setText(format(-1, false));
            } else {
                if (!draggingProgressBar) {
                    currentTime.setText(format(currentPosition, hasHours));
                } else {
                    // While dragging, the label previews the target, computed as one percent of
                    // the duration times the progress. For a 200,000 ms video the step is 2,000
                    // ms, so progress 30 shows "01:00". Before the first move, the step is -1 and
                    // the label shows "--:--" for any progress above 0.
                    currentTime.setText(format(seekBarStepMillis * seekBar.getProgress(), hasHours));
                }
                totalTime.setText(format(duration, hasHours));
            }

            updatePlayerControlsVisibility();

            // Progress is written as a percentage of the duration, for example 30,000 of 120,000
            // gives 25. It is not written while the user drags or a cast seek is pending, so the
            // thumb does not jump back under the finger.
            if (!draggingProgressBar && !seeking) {
                seekBar.setProgress((int) (hasStarted() ? currentPosition * 100 / (duration == 0 ? 1 : duration) : 0));
            }

            if (isUpdatingProgressBar) {
                controllerLayout.postDelayed(this, UPDATE_TIME_INTERVAL);
            }

            // Timecodes are sent only while playing, so a paused video sends none.
            if (isPlaying() && currentPosition >= 0 && listener != null) {
                listener.timecode(currentPosition);
            }

            // Seconds remaining, as a float. Invalid inputs, such as a duration of -1, become
            // Integer.MAX_VALUE, so neither the finish check nor the countdown can fire.
            float timeLeft = ((float) duration - currentPosition) / 1000f;
            if (timeLeft < 0 || duration < 0 || currentPosition < 0) {
                timeLeft = Integer.MAX_VALUE;
            }

            // Fires once per playback in the final second, for example duration 60,000 and
            // position 59,400 gives 0.6. The `videoHasEnded` latch stops repeats until the
            // position returns to 0, or `restartVideo` or `resetUI` runs.
            if (timeLeft >= 0 && timeLeft < 1 && hasStarted() && !videoHasEnded) {
                if (listener != null) {
                    listener.finished(true, shouldContinueToNextVideo);
                }

                videoHasEnded = true;

                PlaybackInfo.finishedVideoPlayback(mContext, position);

                hideContinuousLayout();
            }

            // The countdown shows in the last 20 seconds only if: no local ad is playing (or
            // casting is on), a next item exists, continuous playback is enabled, the user has not
            // closed the panel, and the position is valid. The text truncates to whole seconds:
            // 12.7 reads "12 seconds" and 1.5 reads "1 second". Otherwise the panel is hidden on
            // every tick.
            if (((mPlayer != null && !mPlayer.adsPlaying()) || helper.isConnected()) && timeLeft <= 20 && hasStarted() && hasNextMedia() && Preferences.with(mContext).getContinuousPlayback() && shouldContinueToNextVideo && position > -1) {
                TextView nextVideoCountdown = continuousLayout.findViewById(R.id.continuous_next);
                nextVideoCountdown.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.next_video_will_begin_in), "<strong>" + (int) timeLeft + " second" + ((int) timeLeft == 1 ? "" : "s") + "</strong>")));

                // `alreadyShowedContinuousLayout` limits the slide-in to once per video; after
                // that only the text keeps updating.
                if (continuousLayout.getVisibility() == View.GONE && !alreadyShowedContinuousLayout) {
                    showContinuousLayout();
                }
            } else {
                hideContinuousLayout();
            }
        }

        // "Started" here means the update loop is flagged as running, not that the player has
        // begun.
        boolean hasStarted() {
            return isUpdatingProgressBar;
        }

        // Negative times give "--:--", and hours are not wrapped. For example, 3,725,000 ms with
        // hours gives "1:02:05", and 75,000 ms without hours gives "01:15".
        private String format(long time, boolean hasHours) {
            if (time < 0) {
                return "--:--";
            }

            long seconds = (time / 1000) % 60;
            long minutes = (time / (1000 * 60)) % 60;

            if (hasHours) {
                long hours = time / (1000 * 60 * 60);
                return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format(Locale.US, "%02d:%02d", minutes, seconds);
            }
        }
    };
    /**
     * Runs 3 seconds after the last `resetHideTimer`. It hides the controls only during local
     * playback, when no drag is in progress and the countdown panel is not showing.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && !helper.isConnected() && !draggingProgressBar && continuousLayout.getVisibility() != View.VISIBLE) {
                hideControls();
            }
        }
    };
    private boolean draggingProgressBar = false;
    private boolean videoHasEnded = false;
    private boolean isUpdatingProgressBar = false;
    /**
     * Set for the whole of a cast seek until its callback. A local seek sets and clears it within
     * one `seekTo` call.
     */
    private boolean seeking;
    /**
     * Set by `hideAllControls`; while true, every show request is ignored until `showAllControls`
     * runs.
     */
    private boolean isHidden;
    private ImaPlayer mPlayer;
    /**
     * Index of the current item in the listener's playlist. The countdown requires a value of 0 or
     * more, and the previous and next buttons step from it.
     */
    private int position;
    private CastHelper helper;
    private boolean isFullscreen;
    /**
     * One percent of the duration in ms, set on each user move. A value of -1 means the current
     * drag has not moved, so releasing does not seek.
     */
    private long seekBarStepMillis = -1;
    private boolean alreadyShowedContinuousLayout;
    /**
     * Starts from the continuous-playback preference and is cleared by the panel's close button.
     * Nothing else here sets it back, so it stays false for the life of this controller.
     */
    private boolean shouldContinueToNextVideo;
    /**
     * Read once here for the top-bar rule; the fullscreen click reads the preference again.
     */
    private boolean isLoggedIn;
    private View rewindButton;
    private View forwardButton;
    /**
     * When true, the top bar is hidden on every refresh unless casting.
     */
    private boolean trailerMode = false;

    /**
     * Every view id looked up here must exist under rootView, and `helper` is used at once, so it
     * must be non-null. Both Handlers bind to the looper of the thread that constructs the
     * controller.
     */
    public CustomMediaController(Context context, CastHelper helper, View rootView, MediaControllerListener listener, int position) {
        this.mContext = context;
        this.position = position;

        controllerLayout = rootView.findViewById(R.id.controller_layout);
        adUIContainer = rootView.findViewById(R.id.controller_ad_ui_container);
        topBarLayout = rootView.findViewById(R.id.top_bar_layout);
        bottomBarLayout = rootView.findViewById(R.id.bottom_bar_layout);
        controlsBar = rootView.findViewById(R.id.video_controls_bar);
        continuousLayout = rootView.findViewById(R.id.continuous_layout);
        this.listener = listener;
        this.helper = helper;

        isLoggedIn = Preferences.with(mContext).isLoggedIn();
        isHidden = false;

        actionButton = rootView.findViewById(R.id.video_action_button);
        // Selected is the playing look; `updateActionButton` keeps it in step with playback.
        actionButton.setSelected(true);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.disableMultipleClicks(v);
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }

                // Any tap on play or pause restarts the 3-second auto-hide countdown.
                resetHideTimer();
            }
        });

        previousMediaButton = rootView.findViewById(R.id.video_action_previous_button);
        // Past 10 seconds of playback this button is enabled even on the first item, because it
        // then restarts the current video.
        updatePlayerControlButtonState(previousMediaButton, hasPreviousMedia());
        previousMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousMedia();
            }
        });

        rewindButton = rootView.findViewById(R.id.video_action_rewind_button);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewind();
            }
        });

        nextMediaButton = rootView.findViewById(R.id.video_action_next_button);
        updatePlayerControlButtonState(nextMediaButton, hasNextMedia());
        nextMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextMedia();
            }
        });

        forwardButton = rootView.findViewById(R.id.video_action_forward_button);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward();
            }
        });

        MediaRouteButton mediaRouteButton = rootView.findViewById(R.id.media_route_button);
        helper.setUpMediaRouteButton(mediaRouteButton);
        currentTime = rootView.findViewById(R.id.video_current_time);
        totalTime = rootView.findViewById(R.id.video_total_time);

        isFullscreen = false;

        shouldContinueToNextVideo = Preferences.with(context).getContinuousPlayback();

        continuousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports finish right away with the current latch value, so a tap before the end
                // passes false for a complete video.
                CustomMediaController.this.listener.finished(videoHasEnded, shouldContinueToNextVideo);
                hideContinuousLayout();
            }
        });
        continuousTitle = continuousLayout.findViewById(R.id.continuous_title);
        continuousThumb = continuousLayout.findViewById(R.id.continuous_image);

        ImageView continuousClose = continuousLayout.findViewById(R.id.continuous_close);
        continuousClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and turns off continuing for this controller only; the stored
                // preference is left as it is.
                continuousLayout.setVisibility(View.GONE);
                shouldContinueToNextVideo = false;
            }
        });

        fullscreenBtn = rootView.findViewById(R.id.fullscreen_button);
        fullscreenBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.disableMultipleClicks(v);

                // `toggleFullscreen` flips `isFullscreen` first, so the branches below see the new
                // state.
                toggleFullscreen();

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (!isFullscreen) { // enter non-fullscreen mode
                    fullscreenBtn.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.ic_fullscreen));

                    // Only logged-out users have the top bar toggled here.
                    if (!Preferences.with(mContext).isLoggedIn()) {
                        topBarLayout.setVisibility(View.VISIBLE);
                    }
                } else { // enter fullscreen mode
                    fullscreenBtn.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.ic_fullscreen_exit));

                    if (!Preferences.with(mContext).isLoggedIn()) {
                        topBarLayout.setVisibility(View.GONE);
                    }
                }

                // While casting, the controls are forced back up in cast mode after the layout
                // change.
                if (CustomMediaController.this.helper.isConnected()) {
                    CustomMediaController.this.enterChromeCastMode();
                }

                if (listener != null) {
                    listener.onFullscreen(isFullscreen);
                }
            }
        });

        seekBar = rootView.findViewById(R.id.video_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves set the step; the update task's own `setProgress` calls pass
                // false and are ignored.
                if (fromUser) {
                    seekBarStepMillis = getDuration() / 100;
                    resetHideTimer();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                draggingProgressBar = true;
                // Reset so that a touch-and-release without movement does not seek.
                seekBarStepMillis = -1;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to step times progress, for example 2,000 × 45 = 90,000 ms. With an
                // unknown duration of -1, the step is -1 / 100 = 0 in long division, so no seek
                // happens.
                if (seekBarStepMillis > 0) {
                    seekTo(seekBarStepMillis * seekBar.getProgress());
                }

                draggingProgressBar = false;
            }
        });

        mHandler = new Handler();
        hideHandler = new Handler();
    }

    /**
     * Works only when the context is an Activity; otherwise `isFullscreen` stays unchanged.
     * Leaving fullscreen forces portrait on phones but keeps the orientation on tablets. Entering
     * forces landscape and hides the status and navigation bars. A listener is also installed that
     * re-shows the controls when the bars come back.
     */
    public void toggleFullscreen() {
        Activity activity = null;
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }

        if (isFullscreen && activity != null) { // return to non-fullscreen mode
            if (!SizeHelper.isTablet(mContext)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            isFullscreen = false;
        } else if (activity != null) { // enter fullscreen mode
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The bars have returned once the fullscreen flag is cleared from the
                    // visibility bits.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        toggleControlsVisibility(true);
                    }
                }

            });

            isFullscreen = true;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMediaPlayer(ImaPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    public void setCastHelper(CastHelper helper) {
        this.helper = helper;
    }

    public void updateProgressBar() {
        // Guards against posting a second concurrent update loop; a run still queued from before a
        // stop is dropped first.
        if (!isUpdatingProgressBar) {
            controllerLayout.removeCallbacks(mUpdateTimeTask);
            controllerLayout.postDelayed(mUpdateTimeTask, UPDATE_TIME_INTERVAL);
        }

        isUpdatingProgressBar = true;
    }

    public void release() {
        // Cancels pending update and hide runs but leaves `isUpdatingProgressBar` as it is.
        controllerLayout.removeCallbacks(mUpdateTimeTask);
        hideHandler.removeCallbacks(hide);
    }

    /**
     * Fills the panel from the next playlist item (position + 1), which is loaded from DBManager
     * by id. The panel then slides up from one full height below over 250 ms, and the controls are
     * forced visible while it shows.
     */
    private void showContinuousLayout() {
        Playlist playlist = listener.getPlaylist();

        if (Preferences.with(mContext).getContinuousPlayback() && continuousLayout.getVisibility() != View.VISIBLE && hasNextMedia()) {
            VHXVideo video = DBManager.get(VHXVideo.class, playlist.get(position + 1).id);

            ImageHelper.load(continuousThumb, video.thumbnail_small);
            continuousTitle.setText(video.name);

            ViewCompat.setTranslationY(continuousLayout, continuousLayout.getHeight());
            continuousLayout.setVisibility(View.VISIBLE);
            ViewCompat.animate(continuousLayout).translationY(0).setDuration(250);

            toggleControlsVisibility(true);
            alreadyShowedContinuousLayout = true;
        }
    }

    private void hideContinuousLayout() {
        continuousLayout.setVisibility(View.GONE);
    }

    public void updateActionButton(boolean isPlaying) {
        actionButton.setSelected(isPlaying);
    }

    public void showFullscreenButton() {
        fullscreenBtn.setVisibility(View.VISIBLE);
    }

    public void hideFullscreenButton() {
        fullscreenBtn.setVisibility(View.GONE);
    }

    /**
     * Called on every tick and whenever the controls are shown. Ads hide the seek bar and both
     * time labels. Buttons are only touched when their enabled state differs from the wanted one.
     */
    private void updatePlayerControlsVisibility() {
        boolean isAdsPlaying = mPlayer != null && mPlayer.adsPlaying();
        boolean isChromeCastConnected = helper != null && helper.isConnected();

        seekBar.setEnabled(!isAdsPlaying);
        seekBar.setVisibility(isAdsPlaying ? View.INVISIBLE : View.VISIBLE);
        currentTime.setVisibility(isAdsPlaying ? View.INVISIBLE : View.VISIBLE);
        totalTime.setVisibility(isAdsPlaying ? View.INVISIBLE : View.VISIBLE);

        if ((hasPreviousMedia() || getCurrentPosition() > 10000) != previousMediaButton.isEnabled()) {
            updatePlayerControlButtonState(previousMediaButton, hasPreviousMedia());
        }

        if (hasNextMedia() != nextMediaButton.isEnabled()) {
            updatePlayerControlButtonState(nextMediaButton, hasNextMedia());
        }

        // Rewind being enabled during an ad, or disabled without one, means both seek buttons are
        // out of step, so both are updated together.
        if (rewindButton.isEnabled() == isAdsPlaying) {
            updatePlayerControlButtonState(rewindButton, !isAdsPlaying);
            updatePlayerControlButtonState(forwardButton, !isAdsPlaying);
        }

        // The top bar hides in fullscreen for logged-out users, in trailer mode, or during ads,
        // but never while casting. The control bars show only when a local player is set or
        // casting is on.
        topBarLayout.setVisibility(((isFullscreen && !isLoggedIn) || trailerMode || isAdsPlaying) && !isChromeCastConnected ? View.GONE : View.VISIBLE);
        controlsBar.setVisibility(mPlayer == null && !isChromeCastConnected ? View.GONE : View.VISIBLE);
        bottomBarLayout.setVisibility(mPlayer != null || isChromeCastConnected ? View.VISIBLE : View.GONE);
    }

    public void showActionButton() {
        actionButton.setEnabled(true);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void hideActionButton() {
        actionButton.setEnabled(false);
        actionButton.setVisibility(View.INVISIBLE);
    }

    private boolean hasPreviousMedia() {
        // Past 10 seconds, "previous" means restarting the current video, so this is true even on
        // the first item.
        return getCurrentPosition() > 10000 || (listener != null && listener.getPlaylist() != null && position > 0 && !listener.getPlaylist().isEmpty());
    }

    private void goToPreviousMedia() {
        // Past 10 seconds this seeks to the start; otherwise the listener loads the item before
        // the current one.
        if (getCurrentPosition() > 10000) {
            seekTo(0);
        } else if (listener != null) {
            listener.loadItemOnPlaylist(position - 1);
        }
    }

    private boolean hasNextMedia() {
        // With a playlist of size 5, position 4 gives false and position 3 gives true.
        return listener != null && listener.getPlaylist() != null && (position + 1 < listener.getPlaylist().size());
    }

    private void goToNextMedia() {
        if (listener != null) {
            listener.loadItemOnPlaylist(position + 1);
        }
    }

    /**
     * Clears both latches so finish and the countdown can fire again. A cast restart resumes the
     * update loop directly; a local restart seeks to 0 and goes through `play`, which starts the
     * loop.
     */
    public void restartVideo() {
        videoHasEnded = false;
        alreadyShowedContinuousLayout = false;
        if (helper.isConnected()) {
            helper.restartVideo();

            updateProgressBar();
        } else if (mPlayer != null) {
            mPlayer.seekTo(0);
            play();
        }
    }

    /**
     * `subs` must be non-null. If the cast device is already playing this video, or reports no
     * video info, only the update loop is resumed; otherwise the video is loaded with its resume
     * position. Only the low 24 bits of the color are used, so 0xFF3366CC becomes "#3366CC".
     */
    public void loadVideoInChromeCast(List<VHXSubtitle> subs, VHXVideo video, String videoURL, String mimeType, int subIndex, long lastPosition, int primaryColor) {
        if (video == null) {
            return;
        }

        if (!subs.isEmpty()) {
            helper.setSubtitleTracks(subs);
        }

        if (helper.isPlaying() && (helper.getVideoInfo() == null || helper.getVideoInfo().getVideoID() == video.vhxId)) {
            updateProgressBar();
        } else {
            if (!subs.isEmpty()) {
                helper.setSubtitleTracks(subs);
            }

            CCVideoInfo.Builder videoInfoBuilder = new CCVideoInfo.Builder()
                    .setUrl(videoURL)
                    .setMimeType(mimeType)
                    .setSelectedSub(subIndex)
                    .setLastPosition(lastPosition)
                    .setVideoID(video.vhxId)
                    .setVideoTitle(video.name)
                    .setVideoDescription(video.description)
                    .setVideoDuration(video.duration_seconds)
                    .setVideoThumbnailURI(video.thumbnail_large)
                    .setVideoAccentColorHEX(String.format("#%06X", (0xFFFFFF & primaryColor)));

            helper.loadVideo(videoInfoBuilder.create());
        }

        if (listener != null) {
            PlaybackInfo.startedVideoFromPlaylist(mContext, listener.getPlaylist(), position);
        }
    }

    public void setDuration(String duration) {
        // Overwritten on the next update tick while the loop runs.
        totalTime.setText(duration);
    }

    /**
     * Does nothing when neither casting nor a local player is set. Otherwise the listener is told,
     * the button shows the playing state, and the update loop starts.
     */
    public void play() {
        if (helper.isConnected()) {
            helper.togglePlayback();
        } else if (mPlayer != null) {
            mPlayer.play();
        } else {
            return;
        }

        if (listener != null) {
            // A position past the end is recorded as the last item, the one the detail shows then.
            PlaybackInfo.startedVideoFromPlaylist(mContext, listener.getPlaylist(), listener.getPlaylist() == null || position < listener.getPlaylist().size() ? position : listener.getPlaylist().size() - 1);
            listener.play();
        }

        updateActionButton(true);
        updateProgressBar();
    }

    /**
     * Leaves the update loop running, so the labels keep refreshing while paused.
     */
    public void pause() {
        if (helper.isConnected()) {
            helper.togglePlayback();
        } else if (mPlayer != null) {
            mPlayer.pause();
        } else {
            return;
        }

        updateActionButton(false);

        listener.pause();
    }

    /**
     * While casting, `onStopped` waits for the cast stop callback; locally it fires at once.
     * Clearing the flag lets the loop end after its next run.
     */
    public void stop() {
        if (helper.isConnected()) {
            helper.stop(new CastHelper.CastActionCallback() {
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
            });
        } else {
            if (mPlayer != null) {
                mPlayer.stop();
            }

            if (listener != null) {
                listener.onStopped();
            }
        }

        isUpdatingProgressBar = false;
    }

    private void rewind() {
        // Clamped at the start, so 4,000 ms becomes 0 rather than -6,000.
        long seek = getCurrentPosition() - DEFAULT_SEEK_INTERVAL;

        if (seek < 0) {
            seek = 0;
        }

        seekTo(seek);
    }

    private void forward() {
        // For example, 55,000 + 10,000 in a 60,000 ms video becomes 60,000.
        long seek = getCurrentPosition() + DEFAULT_SEEK_INTERVAL;
        long duration = getDuration();

        // Clamped to the duration once the player knows it (-1 or 0 before that).
        if (duration > 0 && seek > duration) {
            seek = duration;
        }

        seekTo(seek);
    }

    /**
     * Acts only on the local player, even while casting. Returns the position in ms at pause, or
     * -1 when no local player is set.
     */
    public int pauseLocally(boolean updateUI) {
        int currentPosition = -1;

        if (mPlayer != null) {
            updateActionButton(false);

            if (updateUI) {
                toggleControlsVisibility(true);
            }

            if (listener != null) {
                listener.pause();
            }

            mPlayer.pause();
            currentPosition = mPlayer.getCurrentPosition();
        }

        return currentPosition;
    }

    /**
     * A cast seek is asynchronous, so `seeking` stays true until its callback, while the listener
     * is told right away. A local seek is treated as done on return. Does nothing when neither
     * target is available.
     */
    public void seekTo(long targetPosition) {
        if (helper.isConnected()) {
            seeking = true;

            helper.seekTo(targetPosition, new CastHelper.CastActionCallback() {
                @Override
                public void onFinish() {
                    seeking = false;
                }
            });

            if (listener != null) {
                listener.seeked();
            }
        } else if (mPlayer != null) {
            seeking = true;

            mPlayer.seekTo((int) targetPosition);

            if (listener != null) {
                listener.seeked();
            }

            seeking = false;
        }
    }

    /**
     * Returns -1 until a length is known. The cast value is passed through as is, while a local
     * value counts only when above 0.
     */
    public long getDuration() {
        long duration = -1;

        if (helper.isConnected()) {
            duration = helper.getVideoDuration();
        } else if (mPlayer != null && mPlayer.getDuration() > 0) {
            duration = mPlayer.getDuration();
        }

        return duration;
    }

    private long getCurrentPosition() {
        return helper.isConnected() ? helper.getCurrentPosition() : getLocalPosition();
    }

    private int getLocalPosition() {
        // Reads 0 when no local player is set.
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return helper.isConnected() ? helper.isPlaying() : mPlayer != null && mPlayer.isPlaying();
    }

    public void showTopBar() {
        topBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideTopBar() {
        topBarLayout.setVisibility(View.GONE);
    }

    /**
     * Only lifts the `isHidden` block and shows the ad container; the controller layout itself
     * stays as it is.
     */
    public void showAllControls() { // show all controls except the player control
        isHidden = false;
        adUIContainer.setVisibility(View.VISIBLE);
    }

    public void hideAllControls() {
        // Set before hiding so `hideControls` proceeds even while casting or while the panel
        // shows.
        isHidden = true;
        toggleControlsVisibility(false);
        adUIContainer.setVisibility(View.GONE);
    }

    /**
     * Decided by the controller layout's current visibility.
     */
    public void toggleControlsVisibility() {
        toggleControlsVisibility(!isShowing());
    }

    /**
     * A show request is dropped while `isHidden` is set.
     */
    public void toggleControlsVisibility(boolean show) {
        if (!show) {
            hideControls();
        } else if (!isHidden) {
            showControls();
        }
    }

    /**
     * Restarts the auto-hide countdown, then posts the visibility change to `mHandler` so it runs
     * after the current work on that thread.
     */
    private void showControls() {
        if (!isHidden) {
            resetHideTimer();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePlayerControlsVisibility();
                    controllerLayout.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onControlsVisibilityChanged(controllerLayout.getVisibility() == View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Proceeds when all controls are blocked, or when not casting and the countdown panel is not
     * showing. The layout goes INVISIBLE, keeping its space, while its bars are reset to VISIBLE
     * for the next show.
     */
    private void hideControls() {
        if (isHidden || (!helper.isConnected() && continuousLayout.getVisibility() != View.VISIBLE)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    controllerLayout.setVisibility(View.INVISIBLE);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    controlsBar.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        listener.onControlsVisibilityChanged(controllerLayout.getVisibility() == View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Cancels any pending auto-hide and shows everything at once, not posted. `resetHideTimer`
     * will not re-arm the hide while connected.
     */
    public void enterChromeCastMode() {
        hideHandler.removeCallbacks(hide);

        bottomBarLayout.setVisibility(View.VISIBLE);
        controlsBar.setVisibility(View.VISIBLE);
        controllerLayout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onControlsVisibilityChanged(controllerLayout.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Posted hide that ignores `isHidden` and the panel state.
     */
    public void exitChromeCastMode() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                controllerLayout.setVisibility(View.INVISIBLE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                controlsBar.setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onControlsVisibilityChanged(controllerLayout.getVisibility() == View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing while the countdown panel shows, so any pending hide stays in place. While
     * casting it cancels without reposting, which keeps the controls up.
     */
    private void resetHideTimer() {
        if (continuousLayout.getVisibility() != View.VISIBLE) {
            hideHandler.removeCallbacks(hide);
            if (!helper.isConnected()) {
                hideHandler.postDelayed(hide, 3000);
            }
        }
    }

    public View getControllerView() {
        return controllerLayout;
    }

    public void setAdUIView(View pauseAdView) {
        // Each call adds another child to the ad container.
        adUIContainer.addView(pauseAdView);
    }

    public boolean isShowing() {
        return controllerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs the same handler as a tap, including the keyboard hide and the listener callback.
     */
    public void clickFullscreen() {
        if (controllerLayout != null) {
            controllerLayout.findViewById(R.id.fullscreen_button).callOnClick();
        }
    }

    /**
     * Disabled buttons are drawn at 40% opacity.
     */
    private void updatePlayerControlButtonState(View button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    /**
     * Clears both latches and refreshes, so a newly loaded item can show its countdown and report
     * finish.
     */
    public void resetUI() {
        videoHasEnded = false;
        alreadyShowedContinuousLayout = false;

        updatePlayerControlsVisibility();
        showControls();
    }

    /**
     * Takes effect on the next refresh of control visibility.
     */
    public void setTrailerMode(boolean isTrailerMode) {
        this.trailerMode = isTrailerMode;
    }

    /**
     * Host callbacks. `getPlaylist` may return null, which the navigation checks allow for.
     */
    public interface MediaControllerListener {
        Playlist getPlaylist();

        void loadItemOnPlaylist(int index);

        void seeked();

        void pause();

        void play();

        void finished(boolean completeVideo, boolean shouldPlayNext);

        void onStopped();

        void onFullscreen(boolean isFullscreen);

        void timecode(long millis);

        void onControlsVisibilityChanged(boolean visible);
    }
}
