/*
 * Runs the screen for a single video: a resizable player on top and a details panel below with
 * description, tabs, comments, sync, share and watchlist controls. loadVideoInfo picks the video
 * and playlist from the arguments, the local database, a server refresh or the current playback,
 * and then initVideoData fills the views. Pressing play runs checkAccess, then tryToPlayVideo
 * resolves a local file or a fetched URL, and a PlayThread starts playback either locally through
 * MediaPlayerService or on a connected cast device. Callbacks from the media controller send
 * analytics, save progress and, when a video finishes, either load the next playlist item or show
 * an end screen. Swipes and back presses move the view between maximized, minimized and dismissed
 * states.
 */
package tv.vhx.video;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.BaseActivity;
import tv.vhx.BaseFragment;
import tv.vhx.MenuActivity;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.AnalyticsClient;
import tv.vhx.api.AnalyticsService;
import tv.vhx.api.CommentsHolder;
import tv.vhx.api.DBManager;
import tv.vhx.api.RestClient;
import tv.vhx.api.VideoFileUrl;
import tv.vhx.browse.HomeActivity;
import tv.vhx.dialog.SubscribeDialog;
import tv.vhx.inapp.Subscription;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXComment;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.model.VHXSubtitle;
import tv.vhx.model.VHXVideo;
import tv.vhx.model.VHXVideoFile;
import tv.vhx.util.ClearFocusEditText;
import tv.vhx.util.CustomMediaController;
import tv.vhx.util.EllipsizingTextView;
import tv.vhx.util.ImaPlayer;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.SizeHelper;
import tv.vhx.util.SupportEmailHelper;
import tv.vhx.util.SwipeRelativeLayout;
import tv.vhx.util.TexViewHeightCalculator;
import tv.vhx.util.ToastHelper;
import tv.vhx.util.chromecast.CastHelper;
import tv.vhx.util.connectivity.NetworkHelper;
import tv.vhx.util.download.DLManager;
import tv.vhx.util.download.SyncThread;
import tv.vhx.video.playback.MediaPlayer;
import tv.vhx.video.playback.MediaPlayerService;
import tv.vhx.video.playback.PlaybackInfo;
import tv.vhx.video.playback.Playlist;
import tv.vhx.video.playback.PlaylistItem;
import tv.vhx.video.playback.TrackInfo;
import tv.vhx.watchlist.WatchlistManager;

/**
 * This fragment controls the lifecycle of
 * the video that is shown. this class also
 * shows up next video items and show information
 */
public class VideoDetailFragment extends BaseFragment implements Callback<VHXVideo>, CastHelper.CastHelperListener,
        TextWatcher, SwipeRelativeLayout.OnInteractionListener {
    /**
     * Define source
     */
    public enum Source {
        /**
         * Records what triggered the last access check, so onSubscribeSuccess knows which action
         * to resume. NONE is the starting value. NONE and WATCHLIST have no case in that switch,
         * so for them only the comment box and up-next refresh run.
         */
        NONE, VIDEO, SYNC, COMMENT, UP_NEXT_SYNC, WATCHLIST
    }

    /**
     * Stages of the app review prompt. initAppReview and endedAppReview reset it to A1. From A1,
     * "yes" moves to A2 and "no" moves to A3. A "yes" at A2 opens the store rating page and at A3
     * opens the feedback email. Any "no" after A1 closes the prompt.
     */
    private enum Step {
        A1, A2, A3
    }

    // Argument keys
    private final long ANIMATION_DURATION = 200;
    /**
     * Argument keys read by loadVideoInfo from whichever Bundle it is given. NO_WATCHLIST_EXTRA is
     * read only from the fragment's own arguments in initVideoData, so a Bundle passed to
     * loadNewVideo cannot change it.
     */
    public static final String NO_WATCHLIST_EXTRA = "no_watchlist";
    public static final String DOMAIN_EXTRA = "domain";
    public static final String COLOR_EXTRA = "color";
    public static final String POSITION_EXTRA = "position";
    public static final String TITLE_EXTRA = "title";
    public static final String PLAYLIST_EXTRA = "playlist";
    public static final String VIDEO_ID_EXTRA = "videoId";
    /**
     * These two keys are only written by goToVideoOnPosition. A next video then starts playing
     * without a press, and it starts fullscreen if the previous one was fullscreen.
     */
    private static final String AUTO_PLAY_EXTRA = "autoPlay";
    private static final String FULLSCREEN_EXTRA = "fullscreen";
    /**
     * Set only by newInstanceForTrailer. In trailer mode the layout is forced fullscreen, the
     * fullscreen button is hidden, the root view stays hidden until playback starts, the comment
     * box is hidden and the end-of-video review prompt is skipped.
     */
    public static final String TRAILER_MODE_EXTRA = "trailerMode";

    /**
     * Tab indicator color, taken from COLOR_EXTRA in onCreate with the action bar color as
     * fallback.
     */
    private int indicatorColor;
    private List<VHXVideoFile> vhxVideoFiles;
    /**
     * At most one play thread is kept. startPlayThread stops the previous one before creating
     * another.
     */
    private PlayThread playThread;
    /**
     * Playlist entries after the current position, rebuilt by loadPager for each video and handed
     * to UpNextDialog.
     */
    private Playlist upNextItems;
    /**
     * Player handed out by MediaPlayerService in playLocally. This fragment only attaches its
     * listener to it, and removes the listener in onPause and onDestroy.
     */
    private MediaPlayer mPlayer;
    /**
     * Together with position, this decides which item is current and which items follow. It is
     * rebuilt by loadVideoInfo, or by success when a refreshed video arrives without one.
     */
    private Playlist playlist;
    /**
     * loadVideoInfo ORs this with the argument or preference. loadNewVideo first sets it to
     * started, so switching away from a video that was playing makes the next one play as well.
     */
    private boolean autoPlay;
    /**
     * Replaced by a new object in loadNewVideo. Its track id is what loadNewVideo compares
     * against, to tell a new video from the one already loaded.
     */
    private TrackInfo currentTrackInfo = new TrackInfo();
    /**
     * True from onPause until onResume. PlayThread checks it to skip starting playback and to skip
     * the error toast while the fragment is in the background.
     */
    private boolean cancelLoading;
    /**
     * Set by PlayThread on the first play of a video, so the "firstplay" analytics event goes out
     * once per video. Cleared on a new load and at the end screen. It gates cast hand-off in
     * connected and disconnected and minimizing on back.
     */
    private boolean started = false;
    /**
     * Written from controller callbacks and read in other places, hence volatile. It makes
     * finished handle an ending only once, until loadNewVideo or a restart in onVideoPressed
     * clears it.
     */
    private volatile boolean ended;
    /**
     * Once a playlist move has happened, getPreviousStatusBarColor returns black instead of the
     * parent's color.
     */
    private boolean navigatingToOtherVideo;
    private int actionBarColor;
    private String packageTitle;
    /**
     * Created lazily in finished. onPause removes every pending callback on it, which also stops
     * the ad completion polling.
     */
    private Handler mHandler;
    /**
     * Minimizing on back and swipe-to-minimize on the player are enabled only while this is true.
     */
    private boolean pipEnabled = false;
    /**
     * True while a server refresh started by loadVideoInfo is pending. While it is true,
     * tryToPlayVideo only marks a play as scheduled and does not start a second refresh.
     */
    private boolean refreshingVideoData;
    /**
     * Set by onPause and commentPressed when local playback was running. onResume, or closing the
     * comment detail in onBackPressed, reads it to resume playback. initVideoData reads it to
     * auto-start.
     */
    private boolean wasPlaying;
    private UpNextDialog upNextDialog;
    private String domain;
    private AnalyticsService analyticsService;
    /**
     * Playback position in whole seconds, updated only at ten-second marks by the timecode
     * callback and reported with every analytics event.
     */
    private long timecode = 0L;
    /**
     * Resume position in milliseconds, copied into TrackInfo by startPlayThread. It comes from the
     * saved PlayState (timecode times 1000) or from positions reported during cast hand-off, and
     * is reset to 0 on a new load or an ending.
     */
    private long lastPosition = 0L;
    /**
     * Download thread for the current video. Up-next downloads keep their thread in the dialog
     * instead, and onSyncError compares against this field to tell the two apart.
     */
    private SyncThread syncThread;
    private Source source = Source.NONE;
    /**
     * Rebuilt on every share from the package manager. A tap's index into the sheet is an index
     * into this list.
     */
    private ArrayList<ShareOption> shareOptions;
    private View videoDetailContent;
    /**
     * Marks a play request that is waiting for video files. success calls tryToPlayVideo again
     * when it is set, and onPause clears it.
     */
    private boolean hasPlayScheduled;
    private Step appReviewStep;
    /**
     * One of DISMISSED, MAXIMIZED or MINIMIZED. It drives back handling, swipes and taps.
     */
    private int videoDetailState = MAXIMIZED;
    /**
     * Target X and Y of the current size state, set by resetVideoContentSize. Horizontal swipe
     * fade and dismissal are measured against contentOriginX.
     */
    private float contentOriginX, contentOriginY;
    private SwipeRefreshLayout refreshLayout;
    public static final int DISMISSED = 0;
    public static final int MAXIMIZED = 1;
    public static final int MINIMIZED = 2;
    /**
     * Margin in pixels from the screen edge when minimized, the minimized scale, and the dim alpha
     * at full size.
     */
    private float PIP_MARGIN = 20f;
    private float PIP_MINIMIZED_SCALE = 0.5f;
    private float BACKGROUND_DIM_ALPHA = 0.85f;
    /**
     * Comment whose replies are open in the detail panel. While it is non-null, a posted comment
     * is sent as a reply to it.
     */
    private VHXComment selectedComment;
    /**
     * Used only on tablets, where onFullscreen copies the controller's fullscreen state into it.
     * isFullscreen treats either source as fullscreen.
     */
    private boolean forceFullscreen;
    private boolean trailerMode;
    /**
     * Both sets of system UI flags are computed once in onCreateView and reapplied whenever a
     * dialog or control change could disturb immersive mode.
     */
    private int defaultFlags;
    private int fullscreenFlags;
    /**
     * Read from FULLSCREEN_EXTRA. playLocally clears it after entering fullscreen, and
     * initVideoData clears it if the view is already fullscreen.
     */
    private boolean shouldGoFullscreen;
    /**
     * Volatile and paired with ended, so the body of checkNextVideo runs once per ending even if
     * both onStopped and the ad poll call it.
     */
    private volatile boolean checkedNextVideo;
    /**
     * Copied from the goNext flag of finished. checkNextVideo only moves to the next item when it
     * is true.
     */
    private boolean shouldGoToNextVideo;
    //Layout params
    private RelativeLayout.LayoutParams fullscreenParams;
    /**
     * These are the player container's and content view's own layout params objects, mutated in
     * place. refreshLayout puts them back after fullscreen replaced them.
     */
    private RelativeLayout.LayoutParams heightParams;
    private RelativeLayout.LayoutParams widthParams;
    //Player listeners
    private final CustomMediaController.MediaControllerListener mediaControllerListener = new CustomMediaController.MediaControllerListener() {
        @Override
        public void play() {
            // Work is posted to the UI thread and the null check runs there, so a video cleared by
            // loadNewVideo in the meantime sends nothing.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (video == null) return;
                    if (getCastHelper().isConnected()) {
                        // The timecode sent is the last ten-second mark, not the exact player
                        // position.
                        analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "play", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), true), analyticsCallback);
                        AnalyticsClient.sendSegmentVideoEvent(getContext(), "play", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), true);
                    } else {
                        analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "play", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), false), analyticsCallback);
                        AnalyticsClient.sendSegmentVideoEvent(getContext(), "play", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), false);
                    }
                }
            });
        }

        @Override
        public void pause() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (video == null) return;
                    if (getCastHelper().isConnected()) {
                        analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "pause", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), true), analyticsCallback);
                        AnalyticsClient.sendSegmentVideoEvent(getContext(), "pause", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), true);
                    } else {
                        analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "pause", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), false), analyticsCallback);
                        AnalyticsClient.sendSegmentVideoEvent(getContext(), "pause", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), false);
                    }
                }
            });
        }

        @Override
        public void timecode(long millis) {
            // Player time arrives in milliseconds and is kept in whole seconds. Progress is saved
            // and reported only when the second changes onto a multiple of ten. For example,
            // millis = 20500 gives 20, which is stored, while 21000 through 29999 are skipped.
            // Between saves the timecode field keeps the last ten-second mark, and that value goes
            // out with every other analytics event.
            final long newTimecode = millis / 1000;
            if (newTimecode != timecode) {
                if (newTimecode % 10 == 0) {
                    timecode = newTimecode;
                    if (video != null && mediaController != null) {
                        // The progress row is keyed by video id. If none exists it is created with
                        // the controller's duration, otherwise only its timecode changes. The row
                        // is skipped when the video or controller is null, but the timecode field
                        // has already advanced.
                        PlayState playState = DBManager.get(PlayState.class, video.vhxId);
                        if (playState == null) {
                            PlayState.createEntry(video.vhxId, (int) timecode, (int) mediaController.getDuration());
                        } else {
                            playState.timecode = (int) timecode;
                            playState.save();
                        }
                        if (getCastHelper().isConnected()) {
                            analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "timeupdate", 10, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), true), analyticsCallback);
                            AnalyticsClient.sendSegmentVideoEvent(getContext(), "timeupdate", 10, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), true);
                        } else {
                            analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "timeupdate", 10, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), false), analyticsCallback);
                            AnalyticsClient.sendSegmentVideoEvent(getContext(), "timeupdate", 10, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), false);
                        }
                    }
                }
            }
        }

        @Override
        public void seeked() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (video == null) return;
                    if (getCastHelper().isConnected()) {
                        analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "seeked", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), true), analyticsCallback);
                        AnalyticsClient.sendSegmentVideoEvent(getContext(), "seeked", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), true);
                    } else {
                        analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "seeked", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), false), analyticsCallback);
                        AnalyticsClient.sendSegmentVideoEvent(getContext(), "seeked", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), false);
                    }
                }
            });
        }

        @Override
        public synchronized void finished(final boolean videoHasEnded, boolean goNext) {
            // Written before the ended guard, so a repeated call still updates this flag even
            // though the rest is skipped.
            shouldGoToNextVideo = goNext;
            LoggerHelper.debugLog(this, "finished");
            if (!ended) {
                ended = true;
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                // Polls once a second while the player still has ads pending, then treats the
                // video as ended or stopped. With no player it proceeds at once. finished first
                // schedules it 3000 ms out, so the earliest check is three seconds after the
                // ending.
                Runnable adCompletionCheck = new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer != null && !mPlayer.isAllAdsCompleted()) {
                            mHandler.postDelayed(this, 1000);
                        } else {
                            LoggerHelper.debugLog(this, "check ad thread");
                            if (videoHasEnded) {
                                LoggerHelper.debugLog(this, "video has ended");
                                checkNextVideo();
                            } else {
                                showLoading();
                                LoggerHelper.debugLog(this, "video has not ended");
                                mediaController.stop();
                            }
                        }
                    }
                };
                // Runs for every first ending, before any branch: saved progress drops to zero and
                // "timeupdate"/"ended" events go out.
                registerAnalyticsEvents(video);

                if (getCastHelper().isConnected()) {
                    showLoading();
                    if (videoHasEnded) {
                        checkNextVideo();
                    } else {
                        mediaController.stop();
                    }
                } else if (videoHasEnded) {
                    if (currentTrackInfo.getAdURI() != null) {
                        mHandler.postDelayed(adCompletionCheck, 3000);
                    } else {
                        mediaController.stop();
                    }

                } else {
                    mediaController.stop();
                }
            }
        }

        // eventVideo is captured when called, so the posted work uses the video that ended even if
        // the field changes first. The stored progress becomes timecode 0, keeping the duration
        // from the existing row or else from the controller. With neither, no row is written.
        private void registerAnalyticsEvents(final VHXVideo eventVideo) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (eventVideo != null) {
                        PlayState currentPlayState = DBManager.get(PlayState.class, eventVideo.vhxId);
                        if (currentPlayState != null) {
                            PlayState.createEntry(eventVideo.vhxId, 0, currentPlayState.duration * 1000L);
                        } else if (mediaController.getDuration() > 0) {
                            PlayState.createEntry(eventVideo.vhxId, 0, (int) mediaController.getDuration());
                        }
                        // Cleared so that a replay or the next start does not resume from the old
                        // position.
                        lastPosition = 0;

                        if (getCastHelper().isConnected()) {
                            analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "timeupdate", 0, null, isFullscreen(), 0L, eventVideo, currentTrackInfo.getMimeType(), true), analyticsCallback);
                            analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "ended", 0, null, isFullscreen(), 0L, eventVideo, currentTrackInfo.getMimeType(), true), analyticsCallback);
                            AnalyticsClient.sendSegmentVideoEvent(getContext(), "timeupdate", 0, null, isFullscreen(), 0L, eventVideo, currentTrackInfo.getMimeType(), true);
                            AnalyticsClient.sendSegmentVideoEvent(getContext(), "ended", 0, null, isFullscreen(), 0L, eventVideo, currentTrackInfo.getMimeType(), true);
                        } else {
                            analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "timeupdate", 0, null, isFullscreen(), 0L, eventVideo, currentTrackInfo.getMimeType(), false), analyticsCallback);
                            analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "ended", 0, null, isFullscreen(), 0L, eventVideo, currentTrackInfo.getMimeType(), false), analyticsCallback);
                            AnalyticsClient.sendSegmentVideoEvent(getContext(), "timeupdate", 0, null, isFullscreen(), 0L, eventVideo, currentTrackInfo.getMimeType(), false);
                            AnalyticsClient.sendSegmentVideoEvent(getContext(), "ended", 0, null, isFullscreen(), 0L, eventVideo, currentTrackInfo.getMimeType(), false);
                        }
                    }
                }
            });
        }

        // Runs once per ending, and not while ads play. When going next is allowed and a later
        // item exists it loads that item; for example position 2 in a playlist of 4 moves to 3.
        // Otherwise it shows the end screen: the review prompt (not in trailer mode, and only if
        // the preference allows), full size again, the play icon, no cast overlay, hidden video
        // and no fullscreen.
        private synchronized void checkNextVideo() {
            if (!checkedNextVideo && ended && (mPlayer == null || !mPlayer.adsPlaying())) {
                checkedNextVideo = true;
                if (shouldGoToNextVideo && position >= 0 && getPlaylist() != null
                        && position + 1 < getPlaylist().size()) {
                    // position is advanced before goToVideoOnPosition runs, and loadVideoInfo
                    // later reads the same index back from POSITION_EXTRA.
                    position++;
                    goToVideoOnPosition(position);
                } else {
                    if (!trailerMode) {
                        if (Preferences.with(getContext()).showAppReview()) {
                            setAppReviewDescription();
                            appReview.setVisibility(View.VISIBLE);
                            mediaController.hideAllControls();
                            if (videoDetailState == MINIMIZED) {
                                exitPipMode();
                            }
                            ViewCompat.animate(appReview).alpha(1f).setDuration(ANIMATION_DURATION).start();
                        }
                    }
                    started = false;
                    ViewCompat.animate(playIcon).alpha(1f).setDuration(ANIMATION_DURATION).start();
                    updateChromeCastPlayerViews(false);
                    videoWrapper.setVisibility(View.INVISIBLE);
                    if (mediaController != null && isFullscreen()) {
                        mediaController.clickFullscreen();
                    }
                }
            }
        }

        @Override
        public void onFullscreen(boolean entersFullscreen) {
            if (entersFullscreen) {
                getRootView().setSystemUiVisibility(fullscreenFlags);
            } else {
                getRootView().setSystemUiVisibility(defaultFlags);
            }
            if (!SizeHelper.isTablet(getContext())) {
                if (entersFullscreen) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(videoDetailContent.getWindowToken(), 0);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    hideKeyboard();
                    mPlayer.setSubtitleSize(21);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    mPlayer.setSubtitleSize(14);
                }
            } else {
                forceFullscreen = entersFullscreen;
                if (!entersFullscreen) {
                    playerContainer.setSwipeEnable(pipEnabled);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    mPlayer.setSubtitleSize(14);
                } else {
                    playerContainer.setSwipeEnable(false);
                    mPlayer.setSubtitleSize(28);
                }
                refreshLayout();
                hideKeyboard();
            }
            toggleCloseButtonVisibility();
            updateCommentBoxPosition();
        }

        @Override
        public void onStopped() {
            hideLoading();
            checkNextVideo();
        }

        @Override
        public void loadItemOnPlaylist(int positionInPlaylist) {
            goToVideoOnPosition(positionInPlaylist);
        }

        @Override
        public Playlist getPlaylist() {
            return playlist;
        }

        @Override
        public void onControlsVisibilityChanged(boolean isVisible) {
            toggleCloseButtonVisibility();
            if (isFullscreen()) {
                getRootView().setSystemUiVisibility(fullscreenFlags);
            }
        }
    };
    private VideoPagerAdapter adapter;
    private CustomMediaController mediaController;
    // View definitions
    private View commentBox;
    private View commentDetail;
    private View chromeCastBackground;
    private RelativeLayout videoWrapper;
    private VHXVideo video;
    private TextView title;
    private TextView durationAndDate;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RoundedImageView boxAvatar;
    private ClearFocusEditText commentInput;
    private View hideKeyboardButton;
    private TextView sendComment;
    private ImageView playIcon;
    private CommentsAdapter commentDetailAdapter;
    private SwipeRelativeLayout playerContainer;
    private View appReview;
    private Button appReviewYes;
    private Button appReviewNo;
    private TextView appReviewTitle;
    private TextView appReviewDescription;
    private View spinner;
    private int position;
    private ImageView subsButton;
    private ViewGroup mediaControllerView;

    /**
     * An empty Bundle makes getArguments non-null in onCreate and initVideoData even when the
     * fragment is built without a factory method.
     */
    public VideoDetailFragment() {
        setArguments(new Bundle());
    }

    /**
     * The track id is set on the fragment's TrackInfo right away, so a later loadNewVideo with the
     * same id is ignored. No autoplay key is stored, so the autoplay preference decides.
     */
    public static VideoDetailFragment newInstance(Playlist playlist, long videoId, String packageTitle, int position) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        fragment.currentTrackInfo.setTrackID(videoId);
        args.putLong(VIDEO_ID_EXTRA, videoId);
        args.putParcelable(PLAYLIST_EXTRA, playlist);
        args.putString(DOMAIN_EXTRA, "");
        args.putInt(POSITION_EXTRA, position);
        args.putString(TITLE_EXTRA, packageTitle);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * No playlist or position is stored, so loadVideoInfo takes the video-id branch with position
     * -1 and builds a one-item playlist once the video is known.
     */
    public static VideoDetailFragment newInstanceForTrailer(long videoId, String packageTitle) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putLong(VIDEO_ID_EXTRA, videoId);
        args.putString(DOMAIN_EXTRA, "");
        args.putString(TITLE_EXTRA, packageTitle);
        args.putBoolean(TRAILER_MODE_EXTRA, true);
        fragment.setArguments(args);
        return fragment;
    }
    public TrackInfo getCurrentTrackInfo() {
        return currentTrackInfo;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        indicatorColor = getArguments()
                .getInt(COLOR_EXTRA, ContextCompat.getColor(
                        getContext(),
                        R.color.action_bar_color));
    }

    /**
     * A new video is only loaded for a positive id that differs from the current track. Teardown
     * runs in order: cancel the sync, reset the sync button, clear the end flags, stop the play
     * thread, detach the controller and release the service player. Only then is the new video's
     * data read. resetSize restores full size even when the id matches.
     */
    public void loadNewVideo(Bundle args, boolean resetSize) {
        long videoId = args.getLong(VIDEO_ID_EXTRA, -1);
        if (videoId > 0 && videoId != currentTrackInfo.getTrackID()) {
            playlist = null;
            lastPosition = 0;
            if (syncThread != null) {
                syncThread.cancel();
                syncThread = null;
            }
            resetSyncButton();
            video = null;
            // Must be read before started is cleared on the next line; this carries "was playing"
            // into the next video's autoplay.
            autoPlay = started;
            started = false;
            ended = false;
            checkedNextVideo = false;
            stopPlayThread();
            mediaController.pause();
            mediaController.setMediaPlayer(null);
            mediaController.exitChromeCastMode();
            if (mPlayer != null) {
                MediaPlayerService.releasePlayer();
            }
            ViewCompat.animate(playIcon).alpha(1f).setDuration(ANIMATION_DURATION).start();
            mediaController.resetUI();
            videoWrapper.setVisibility(View.INVISIBLE);
            currentTrackInfo = new TrackInfo();
            loadVideoInfo(args);
        }
        if (resetSize) {
            exitPipMode();
        }
    }

    /**
     * Picks the video from three sources in order: a playlist item at position, a database or
     * server lookup by id, or the currently playing video. An out-of-range position is clamped
     * only for the lookup; for example position 5 in a playlist of 3 reads item 2 while position
     * stays 5. When no video is found and no refresh is pending, it shows a toast and goes back.
     */
    private void loadVideoInfo(Bundle args) {
        vhxVideoFiles = new ArrayList<>();
        trailerMode = args.getBoolean(TRAILER_MODE_EXTRA, false);
        position = args.getInt(POSITION_EXTRA, -1);
        // An autoplay carried over from the previous video can't be turned off by the arguments,
        // since this is an OR.
        autoPlay = autoPlay || args.getBoolean(AUTO_PLAY_EXTRA, Preferences.with(getContext()).getAutoplay());
        packageTitle = args.getString(TITLE_EXTRA);
        playlist = args.getParcelable(PLAYLIST_EXTRA);
        shouldGoFullscreen = args.getBoolean(FULLSCREEN_EXTRA, false);
        domain = args.getString(DOMAIN_EXTRA);
        if (playlist != null && !playlist.isEmpty() && position >= 0) {
            int index = position < playlist.size() ? position : playlist.size() - 1;
            video = DBManager.get(VHXVideo.class, playlist.get(index).id);
        } else {
            long videoId = args.getLong(VIDEO_ID_EXTRA, 0);
            if (videoId != 0) {
                video = DBManager.get(VHXVideo.class, videoId);
                if (video != null) {
                    playlist = new Playlist();
                    playlist.add(new PlaylistItem(video));
                    position = 0;
                } else {
                    VHXVideo videoToRefresh = new VHXVideo();
                    videoToRefresh.vhxId = videoId;
                    // The fragment itself is the refresh callback. success later stores the video,
                    // builds its one-item playlist and calls initVideoData.
                    DBManager.refreshVideoInfo(videoToRefresh, this);
                    refreshingVideoData = true;
                }
            } else {
                video = PlaybackInfo.getCurrentPlayingVideo(getContext());
                playlist = PlaybackInfo.getCurrentPlaylist(getContext());
                position = PlaybackInfo.getCurrentPlayingVideoPosition();
            }
        }
        // The review prompt is reset before each video's data loads, so a prompt left from the
        // previous ending does not carry over.
        initAppReview();
        if (video != null) {
            initVideoData();
        } else if (!refreshingVideoData){
            Toast.makeText(getContext(), R.string.could_not_load_video_details, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate(inflater, R.layout.activity_video_detail, container);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // LAYOUT_STABLE is added to the window's current flags so that the content does not jump
        // when bars toggle.
        defaultFlags = getActivity().getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        fullscreenFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        listenForLayoutChange();
        getRootView().setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);
        forceWindowBoundsUpdate();
        initViews();
        loadVideoInfo(getArguments());
        // Phones are held in portrait unless the video is opening straight into fullscreen.
        if (!SizeHelper.isTablet(getContext()) && !shouldGoFullscreen) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Layout params for fullscreen
        fullscreenParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Layout params for width and height
        heightParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        widthParams = (RelativeLayout.LayoutParams) videoDetailContent.getLayoutParams();
        int originalWidthParam;
        if (SizeHelper.isTablet(getContext())) {
            originalWidthParam = SizeHelper.getBiggerScreenDimension(getContext());
        } else {
            originalWidthParam = SizeHelper.getSmallerScreenDimension(getContext());
        }
        widthParams.width = (int) (originalWidthParam * (SizeHelper.isTablet(getContext()) ? 0.55f : 1.0));
        heightParams.height = (int) (widthParams.width * 9f / 16f);
        widthParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        refreshLayout();
        return getRootView();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation result;
        if (nextAnim > 0) {
            result = AnimationUtils.loadAnimation(getContext(), nextAnim);
            result.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (!enter) {
                        ViewCompat.animate(findViewById(R.id.dim_background)).alpha(0f).start();
                    } else {
                        ViewCompat.animate(findViewById(R.id.dim_background)).alpha(BACKGROUND_DIM_ALPHA).start();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        getHomeActivity().setStatusBarColor(getStatusBarColor());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            result = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return result;
    }

    /**
     * A one-shot global layout listener. It removes itself after the first pass, when the decor
     * view has its real size, so updateWindowSizeParams sees actual dimensions.
     */
    private void forceWindowBoundsUpdate() {
        getActivity().getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateWindowSizeParams();
                        getActivity().getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * When the orientation is the "wrong" one for the device type, height is used as the base: a
     * tablet in portrait or a phone in landscape. A phone at 1920 by 1080 landscape uses 1080. The
     * params are only rewritten when the width changes, but refreshLayout always runs.
     */
    private void updateWindowSizeParams() {
        int width = getActivity().getWindow().getDecorView().getRootView().getWidth();
        int height = getActivity().getWindow().getDecorView().getRootView().getHeight();
        if ((SizeHelper.isTablet(getContext()) && width < height) || (!SizeHelper.isTablet(getContext()) && height < width)) {
            width = height;
        }
        int originalWidthParam = (int) (width * (SizeHelper.isTablet(getContext()) ? 0.55f : 1.0));
        if (originalWidthParam != widthParams.width) {
            widthParams.width = originalWidthParam;
            heightParams.height = (int) (widthParams.width * 9f / 16f);
            widthParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        refreshLayout();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player reference is dropped before the thread is stopped. The player itself stays
        // with MediaPlayerService, so this fragment's listener is taken off it, and the screen may
        // sleep again.
        if (mPlayer != null) {
            mPlayer.removeImaPlayerListener(imaPlayerListener);
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPlayer = null;
        stopPlayThread();
        // A live sync thread is interrupted, and the reference is dropped either way.
        if (syncThread != null) {
            if (syncThread.isAlive()) {
                syncThread.interrupt();
            }
            syncThread = null;
        }
        // The controller is released and nulled. Many callbacks check mediaController for null
        // because they can arrive after this.
        if (mediaController != null) {
            mediaController.release();
            mediaController = null;
        }
        adapter = null;
        shareOptions = null;
        appReviewStep = null;
        tabLayout = null;
        boxAvatar = null;
        upNextItems = null;
        videoDetailContent = null;
    }

    /**
     * Interrupts the thread if it is still alive and drops the reference, so startPlayThread can
     * create a fresh one.
     */
    private void stopPlayThread() {
        if (playThread != null) {
            if (playThread.isAlive()) {
                playThread.interrupt();
            }
            playThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playerContainer.setSwipeEnable(pipEnabled && !getCastHelper().isConnected());
        getCastHelper().registerCastHelperListener(this);
        cancelLoading = false;
        if (wasPlaying && commentDetail.getVisibility() != View.VISIBLE && ! getCastHelper().isConnected()) {
            mPlayer.addImaPlayerListener(imaPlayerListener);
            if (!mediaController.isPlaying()) {
                mediaController.play();
            }
            wasPlaying = false;
        }
        if (adapter != null) {
            adapter.refreshComments();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getCastHelper().unregisterCastHelperListener();
        hasPlayScheduled = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        cancelLoading = true;
        if (upNextDialog != null) {
            upNextDialog.dismiss();
        }
        if ((mediaController != null) && (mediaController.isPlaying()) && !getCastHelper().isConnected()) {
            wasPlaying = true;
            mPlayer.removeImaPlayerListener(imaPlayerListener);
            if (!isRemoving() && !Preferences.with(getContext()).getBackgroundAudio()) {
                mediaController.pauseLocally(false);
            }

            if (isRemoving()) {
                MediaPlayerService.releasePlayer();
            }
        }
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(getContext(), R.color.black);
    }

    @Override
    public int getPreviousStatusBarColor() {
        return navigatingToOtherVideo ? ContextCompat.getColor(getContext(), R.color.black) : super.getPreviousStatusBarColor();
    }

    public int getVideoDetailState() {
        return videoDetailState;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void resetVideoContentSize(int state) {
        resetVideoContentSize(state, true);
    }

    /**
     * Animates the content to the minimized or full scale and position. The update listener maps
     * scale to alpha as scale/0.5 - 1, so scale 1 gives 1, 0.5 gives 0, and 0.75 gives 0.5. That
     * alpha fades the info panel and dim background in and the player border out. A zero duration
     * makes the move immediate.
     */
    private void resetVideoContentSize(int state, boolean animate) {
        boolean maximize = state == MAXIMIZED;
        final View videoInfoContainer = findViewById(R.id.video_info_container);
        final View dimBackground = findViewById(R.id.dim_background);
        final View playerBorders = findViewById(R.id.controller_borders);
        final float scale = maximize ? 1f : PIP_MINIMIZED_SCALE;
        // The targets are stored so horizontal swipes and dismissal can measure against the
        // resting position.
        contentOriginX = getMinimizedX(scale);
        contentOriginY = getMinimizedY(scale);
        long duration = animate ? ANIMATION_DURATION : 0;
        Interpolator interpolator = new DecelerateInterpolator(0.5f);
        ViewCompat.animate(videoDetailContent)
                .x(contentOriginX)
                .y(contentOriginY)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(View view) {
                        float alpha = 1 / PIP_MINIMIZED_SCALE * view.getScaleX() - 1f;
                        if (videoInfoContainer != null) {
                            videoInfoContainer.setAlpha(alpha);
                        }
                        if (dimBackground != null) {
                            dimBackground.setAlpha(BACKGROUND_DIM_ALPHA * alpha);
                        }
                        playerBorders.setAlpha(1f - alpha);
                    }
                })
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (scale == 1 && getHomeActivity() != null) {
                            getHomeActivity().setStatusBarColorId(R.color.black);
                        }
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                    }
                })
                .start();
    }

    /**
     * Keeps the scaled view's right edge PIP_MARGIN from the right when minimized. For a 1080-wide
     * content on a 1080-wide root at scale 0.5: 0.25*1080=270, minus (20-10) gives 260, plus 0
     * centering offset. At scale 1 it returns the centering offset, for example (2560-1408)/2=576
     * on a tablet.
     */
    private float getMinimizedX(float scale) {
        float parentW = getRootView().getWidth();
        float w = videoDetailContent.getWidth();
        float result = calculateAxisOnScale(w, scale);
        result = result - (PIP_MARGIN - PIP_MARGIN * scale);
        float c = (parentW - w) / 2;
        return 1 / scale * c + result;
    }

    /**
     * The info panel's height is included because it sits below the player and shrinks with it.
     * With a 607-pixel content, a 1000-pixel info panel and scale 0.5: 151.75 + 2*250 - 10 =
     * 641.75. At scale 1 the result is 0.
     */
    private float getMinimizedY(float scale) {
        float videoInfoHeight = 0;
        View videoInfoContainer = findViewById(R.id.video_info_container);
        if (videoInfoContainer != null) {
            videoInfoHeight = videoInfoContainer.getHeight();
        }
        float h = videoDetailContent.getHeight();
        float result = calculateAxisOnScale(h, scale);
        result += 2 * calculateAxisOnScale(videoInfoHeight, scale);
        return result - (PIP_MARGIN - PIP_MARGIN * scale);
    }

    /**
     * Equals h*(1-r)^2, the offset used to place a view scaled about its centre. For h=400 and
     * r=0.5 it gives 100; for r=1 it gives 0.
     */
    private float calculateAxisOnScale(float h, float r) {
        return r * r * h - 2 * h * r + h;
    }

    /**
     * The dim background stops taking clicks while small, and the status bar returns to the color
     * of the screen behind.
     */
    public void enterPiPMode() {
        hideKeyboard();
        mediaController.hideAllControls();
        resetVideoContentSize(MINIMIZED);
        findViewById(R.id.dim_background).setClickable(false);
        videoDetailState = MINIMIZED;
        getHomeActivity().setStatusBarColor(getPreviousStatusBarColor());
    }

    /**
     * Restores controls, full size and a clickable dim background. Called from swipes, taps,
     * fullscreen changes and the end screen.
     */
    public void exitPipMode() {
        mediaController.showAllControls();
        resetVideoContentSize(MAXIMIZED);
        findViewById(R.id.dim_background).setClickable(true);
        videoDetailState = MAXIMIZED;
    }


    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (trailerMode) {
            if (isFullscreen()) {
                mediaController.clickFullscreen();
            }
            videoDetailState = DISMISSED;
        } else if ((commentDetail != null) && (commentDetail.getVisibility() == View.VISIBLE)) {
            ViewCompat.animate(commentDetail)
                    .alpha(0)
                    .setDuration(400)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            commentDetail.setVisibility(View.GONE);
                        }
                    });

            if (Preferences.with(getContext()).isLoggedIn()) {
                commentInput.setHint(R.string.comment_box_hint_1);
                commentInput.setText("");
            }
            if (wasPlaying) {
                mediaController.play();
            }
            selectedComment = null;
            handled = true;
        } else if (!isFullscreen()) {
            if (pipEnabled) {
                switch (videoDetailState) {
                    case MAXIMIZED:
                        if (started && !ended && !getCastHelper().isConnected()) {
                            enterPiPMode();
                            handled = true;
                        } else {
                            videoDetailState = DISMISSED;
                        }
                        break;
                    case MINIMIZED:
                        dismissPiPVideo();
                        handled = true;
                        break;
                }
            } else {
                videoDetailState = DISMISSED;
            }
        } else {
            mediaController.clickFullscreen();
            handled = true;
        }
        return handled;
    }

    @SuppressWarnings("unused")
    public void commentPressed(View view) {
        if (view.getTag() instanceof VHXComment) {
            if (!getCastHelper().isConnected()) {
                wasPlaying = mediaController.isPlaying();
                mediaController.pause();
            }
            commentDetail.setVisibility(View.VISIBLE);
            ViewCompat.animate(commentDetail)
                    .alpha(1)
                    .setDuration(400)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Runs again after the fade because updateCommentBoxPosition decides
                            // from the detail's alpha, which is still 0 when the first call is
                            // made.
                            updateCommentBoxPosition();
                        }
                    });
            if (Preferences.with(view.getContext()).isLoggedIn()) {
                commentInput.setHint(R.string.comment_box_hint_2);
                commentInput.setText("");
            }
            updateCommentBoxPosition();
            if (Preferences.with(view.getContext()).isLoggedIn()) {
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                commentInput.requestFocus();
                mgr.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
            }
            selectedComment = (VHXComment) view.getTag();
            initCommentDetail(selectedComment);
        }
    }

    /**
     * The reply adapter is created once and reused. The refresh listener is replaced each time so
     * pull-to-refresh fetches page 1 for the comment now open.
     */
    private void initCommentDetail(final VHXComment comment) {
        if (commentDetailAdapter == null) {
            commentDetailAdapter = new CommentsAdapter(getContext(), video, true);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RestClient.getApiService().fetchRepliesForComment(comment.vhxId, video.hmURI, 1, commentDetailCallback);
            }
        });
        commentDetailAdapter.setMainComment(selectedComment);
        RestClient.getApiService().fetchRepliesForComment(comment.vhxId, video.hmURI, 1, commentDetailCallback);
        initCommentDetailHeader();
        RecyclerView list = commentDetail.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(commentDetailAdapter);
    }

    /**
     * Ignored once the detail has closed. The response refreshes the selected comment in place,
     * and since that object also lives in the main list, the main adapter is notified too. It is
     * then placed first in the reply list, which is why the total is one more than the server's.
     */
    private final Callback<CommentsHolder> commentDetailCallback = new Callback<CommentsHolder>() {
        @Override
        public void success(CommentsHolder commentPagedResponse, Response response) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (selectedComment != null) {
                selectedComment.content = commentPagedResponse.content;
                selectedComment.createdAt = commentPagedResponse.createdAt;
                selectedComment.setCustomer(commentPagedResponse.getCustomer());
                selectedComment.comments_count = commentPagedResponse.commentsCount;
                selectedComment.setLinks(commentPagedResponse._links);
                adapter.getCommentsAdapter().notifyDataSetChanged();
                commentPagedResponse.getComments().add(0, selectedComment);
                commentDetailAdapter.setElements(commentPagedResponse.getComments(), false);
                commentDetailAdapter.setTotalElements(commentPagedResponse.total + 1);
            }
        }
        @Override
        public void failure(RetrofitError error) {
            // The network overlay appears only when no HTTP response came back; a server error
            // just stops the spinner.
            if (error.getResponse() == null) {
                showNetworkErrorOverlay();
            }
            error.printStackTrace();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Mirrors the main header. The duration and a separator are prefixed only when the formatted
     * duration is not exactly "0m".
     */
    private void initCommentDetailHeader() {
        TextView title = commentDetail.findViewById(R.id.comment_detail_title);
        TextView durationAndDate = commentDetail.findViewById(R.id.comment_detail_duration_and_date);
        ImageView thumb = commentDetail.findViewById(R.id.comment_detail_thumb);
        title.setText(video.name);
        String date = getFormattedDate(video.createdAt);
        String duration = video.getFormattedDuration();
        if (!"0m".equals(duration)) {
            date = duration + "  •  " + date;
        }
        durationAndDate.setText(date);
        ImageHelper.loadSync(thumb, video.getListThumbnail(), false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listenForLayoutChange();
        refreshLayout();
        if (upNextDialog != null && upNextDialog.isShowing()) {
            upNextDialog.dismiss();
        }
    }

    /**
     * Remembers the root width at registration. The first layout with a different width snaps a
     * minimized player to its new corner without animation and removes the listener; layouts at
     * the same width keep it registered.
     */
    private void listenForLayoutChange() {
        getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            private int currentWidth = getRootView().getWidth();

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (currentWidth != getRootView().getWidth()) {
                    if (videoDetailState == MINIMIZED) {
                        resetVideoContentSize(MINIMIZED, false);
                    }
                    v.removeOnLayoutChangeListener(this);
                }
                currentWidth = getRootView().getWidth();
            }
        });

    }

    /**
     * Three cases. A visible video toggles its controls. An ended video restarts in place, with
     * the end flags cleared so the next ending is handled again. Otherwise an access check runs
     * and, if it passes, playback starts.
     */
    private void onVideoPressed(View view) {
        BaseActivity.disableMultipleClicks(view);
        if ((videoWrapper != null) && videoWrapper.isShown()) {
            if (mediaController != null) {
                mediaController.toggleControlsVisibility();
            }
        } else if (ended) {
            mediaController.restartVideo();
            videoWrapper.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            ended = false;
            checkedNextVideo = false;
        } else {
            checkAccess(Source.VIDEO);
        }
    }

    /**
     * Logged-in users pass for every source. Guests pass only for playback of a free video, so
     * sync, comments and the watchlist always need sign-in.
     */
    private boolean checkVideoAccess() {
        return Preferences.with(getContext()).isLoggedIn() || (source == Source.VIDEO && (video != null && video.isFree));
    }

    /**
     * The source is stored first because both the immediate success path and a later subscribe
     * result read it. The dialog opens at sign-in when there are no subscriptions and ad-supported
     * viewing is off, and at plan choice otherwise.
     */
    public void checkAccess(Source source) {
        this.source = source;
        if (checkVideoAccess()) {
            onSubscribeSuccess();
        } else {
            ArrayList<Subscription> subs = MenuActivity.getSubscriptions();
            showSubscribeDialog(subs.isEmpty() && !Preferences.with(getContext()).isAVODEnabled() ? SubscribeDialog.Step.SIGN_IN : SubscribeDialog.Step.PLAN);
        }
    }

    /**
     * The provider connects the download thread's events back to this screen: progress updates the
     * sync button chosen by fromUpNext, errors clear the matching thread reference and show a
     * toast, and auth errors open the subscribe dialog.
     */
    private void startSyncThread(final boolean fromUpNext, VHXVideo videoToSync) {
        VHXOfflineVideo offlineVideo = DBManager.get(VHXOfflineVideo.class, videoToSync.vhxId);
        SyncThread.SyncThreadProvider syncThreadProvider = new SyncThread.SyncThreadProvider() {
                // Created with the provider, which immediately resets the chosen sync button to
                // idle. For up-next, upNextDialog must already exist.
                Target target = new Target(fromUpNext);

                @Override
                public VHXVideoFile getQualityFrom(List<VHXVideoFile> videoFiles) {
                    // Sync quality is the preference plus one into getCorrectVideoFile: 0 prefers
                    // 1080p, 1 prefers 720p, 2 prefers 540p and 3 prefers 360p. The HLS-first
                    // order is never chosen here for a non-negative preference.
                    return getCorrectVideoFile(videoFiles, Preferences.with(getContext()).getSyncQuality() + 1);
                }

                @Override
                public void onVideoFileNotAvailable(SyncThread syncThread) {
                    ToastHelper.showToast(getContext(), getString(R.string.sync_not_available));
                }

                @Override
                public boolean onUpdateProgress(VHXVideo video, long progress, long totalBytes, boolean enqueued, boolean successful, boolean waitingWiFi) {
                    // updateProgress always returns true, so this returns true whenever a Target
                    // exists.
                    return target != null && target.updateProgress(progress, totalBytes, enqueued, successful, waitingWiFi);
                }

                @Override
                public void onSyncError(SyncThread syncThread) {
                    // The failing thread is compared against the detail screen's thread to decide
                    // whether that reference or the dialog's is cleared.
                    if (syncThread == VideoDetailFragment.this.syncThread) {
                        VideoDetailFragment.this.syncThread = null;
                    } else {
                        upNextDialog.setSyncThread(null);
                    }

                    Activity activity = getActivity();
                    if (activity != null) {
                        // The toast and view change are posted to the main looper and skipped if
                        // the fragment is being removed. The message depends on whether any
                        // network is available.
                        new Handler(activity.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isRemoving()) {
                                    videoWrapper.setVisibility(View.INVISIBLE);
                                    if (!NetworkHelper.isNetworkAvailable(getContext())){
                                        ToastHelper.showToast(getContext(), R.string.no_internet_connection);
                                    } else {
                                        ToastHelper.showToast(getContext(),R.string.sync_error);
                                    }
                                }
                            }
                        });
                    }
                    sendAnalyticsError();
                }

                @Override
                public void onNotAuthorizedError(VHXVideo video) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        new Handler(activity.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                source = Source.SYNC;
                                showSubscribeDialog(null);
                            }
                        });
                    }
                    sendAnalyticsError();
                }

                // Reports "error" with fullscreen always false, plus whether a cast device is
                // connected.
                private void sendAnalyticsError() {
                    CastHelper castHelper = getCastHelper();
                    if (video != null) {
                        analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "error", 0, null,false, timecode, video, currentTrackInfo.getMimeType(), castHelper != null && castHelper.isConnected()), analyticsCallback);
                        AnalyticsClient.sendSegmentVideoEvent(getContext(), "error", 0, null,false, timecode, video, currentTrackInfo.getMimeType(), castHelper != null && castHelper.isConnected());
                    }
                }

                @Override
                public String getParentTitle() {
                    return packageTitle;
                }

                @Override
                public int getActionBarColor() {
                    return actionBarColor;
                }

                @Override
                public String getDomain() {
                    return domain;
                }
            };
        // The thread is stored before start so that onSyncError can match it against
        // this.syncThread.
        SyncThread syncThread = new SyncThread(getContext(), videoToSync, offlineVideo, syncThreadProvider);
        if (fromUpNext) {
            upNextDialog.setSyncThread(syncThread);
        } else {
            this.syncThread = syncThread;
        }
        syncThread.start();
    }

    /**
     * Resumes the action recorded in source after access is granted. A logged-in user then gets
     * the full comment box with avatar, send button and spinner, and the up-next list reloads.
     */
    public void onSubscribeSuccess() {
        switch (source) {
            case VIDEO:
                tryToPlayVideo();
                break;
            case UP_NEXT_SYNC:
                startSyncThread(true, upNextDialog.getVideo());
                break;
            case SYNC:
                startSyncThread(false, video);
                break;
            case COMMENT:
                commentInput.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
        }
        if (Preferences.with(getContext()).isLoggedIn()) {
            commentInput.setHint(R.string.comment_box_hint_1);
            commentBox.findViewById(R.id.comment_box_avatar).setVisibility(View.VISIBLE);
            sendComment.setVisibility(View.VISIBLE);
            commentBox.findViewById(R.id.click_area).setVisibility(View.GONE);
            commentBox.findViewById(R.id.send_spinner).setVisibility(View.VISIBLE);
            ImageHelper.loadAvatar((ImageView) findViewById(R.id.comment_box_avatar), Preferences.with(getContext()).getThumbnail());
        }
        if (adapter != null) {
            adapter.reloadUpNext();
        }
    }

    @SuppressWarnings("unused")
    public void onVideoItemPressed(View view) {
        LoggerHelper.debugLog(this,"pressed");
        switch (view.getId()) {
            case R.id.comment_detail_back_button:
                getActivity().onBackPressed();
                break;
            case R.id.video_wrapper:
            case R.id.play_button:
            case R.id.controller_layout:
            case R.id.video_thumbnail:
            case R.id.package_video_header_image:
                onVideoPressed(view);
                break;
            case R.id.close_button:
            case R.id.blur_background:
                getActivity().onBackPressed();
                break;
            case R.id.video_detail_hide_keyboard:
                hideKeyboard();
                break;
            case R.id.app_review_no:
                onAppReviewNo(view);
                break;
            case R.id.app_review_yes:
                onAppReviewYes(view);
                break;
            case R.id.send_button:
                postPressed(view);
                break;
            case R.id.package_section_watchlist:
                toggleWatchlist();
                break;
            case R.id.package_section_share:
                onSharePressed(view);
                break;
            case R.id.sync_video:
                syncVideoPressed(false, video);
                break;
            case R.id.subtitles_button:
                onSubtitles(view);
                break;
        }
    }

    /**
     * Logged-in users get an optimistic toggle: the button flips at once and stays disabled until
     * the callback, which flips it back on failure. Guests go through checkAccess, which for
     * WATCHLIST only refreshes the comment box.
     */
    private void toggleWatchlist() {
        if (Preferences.with(getContext()).isLoggedIn()) {
            final View watchListButton = findViewById(R.id.package_section_watchlist);
            if (watchListButton != null && findViewById(R.id.package_section_watchlist).isEnabled()) {
                watchListButton.setEnabled(false);
                if (watchListButton.isSelected()) {
                    watchListButton.setSelected(false);
                    WatchlistManager.instance().removeFromWatchlist(getActivity(), video, new WatchlistManager.WatchListManagerActionCallback() {
                        @Override
                        public void finish(boolean result) {
                            if (result) {
                                Toast.makeText(watchListButton.getContext(), R.string.remove_from_watchlist, Toast.LENGTH_SHORT).show();
                            } else {
                                watchListButton.setSelected(true);
                                Toast.makeText(watchListButton.getContext(), R.string.failed_to_remove_from_watchlist, Toast.LENGTH_SHORT).show();
                            }
                            watchListButton.setEnabled(true);
                        }
                    });
                } else {
                    watchListButton.setSelected(true);
                    WatchlistManager.instance().addToWatchlist(getActivity(), video, new WatchlistManager.WatchListManagerActionCallback() {
                        @Override
                        public void finish(boolean result) {
                            if (result) {
                                Toast.makeText(watchListButton.getContext(), R.string.added_to_watchlist, Toast.LENGTH_SHORT).show();
                            } else {
                                watchListButton.setSelected(false);
                                Toast.makeText(watchListButton.getContext(), R.string.failed_to_add_to_watchlist, Toast.LENGTH_SHORT).show();
                            }
                            watchListButton.setEnabled(true);
                        }
                    });
                }
            }
        } else {
            checkAccess(Source.WATCHLIST);
        }
    }

    /**
     * Focus moves to the comment box's click area so the input doesn't grab it back.
     */
    private void hideKeyboard() {
        commentInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        commentBox.findViewById(R.id.click_area).requestFocus();
        hideKeyboardButton.setVisibility(View.GONE);
    }

    /**
     * Entry 0 is "None" and subtitle i is entry i+1, matching the stored index passed to the
     * player or cast device. Closing the dialog reapplies immersive flags if fullscreen.
     */
    private void onSubtitles(View view) {
        List<String> subtitleLabels = new ArrayList<>();
        subtitleLabels.add("None");
        for (VHXSubtitle sub: currentTrackInfo.getSubtitles()) {
            subtitleLabels.add(sub.label);
        }
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title("Select subtitle")
                .itemsCallbackSingleChoice(Preferences.with(getContext()).getSubtitleIndex(video, 0), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Preferences.with(getContext()).setSubtitleIndex(video, which);
                        if (getCastHelper().isConnected()) {
                            getCastHelper().selectSubtitle(which);
                        } else {
                            mPlayer.setSelectedSubtitle(which);
                        }
                        return false;
                    }
                }).items(subtitleLabels.toArray(new CharSequence[1]))
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isFullscreen()) {
                    getRootView().setSystemUiVisibility(fullscreenFlags);
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs on the UI thread because it touches views. Ads are dropped from the track when the
     * preference disables them, and the service returns a player bound to the video wrapper. A
     * player already playing hides the black filler; otherwise the spinner shows. Trailer mode and
     * pending fullscreen requests enter fullscreen before play, and the request is then consumed.
     */
    private void playLocally() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoWrapper.setVisibility(View.VISIBLE);
                mediaController.toggleControlsVisibility(false);
                if (!Preferences.with(getContext()).getAdsEnabled()) {
                    currentTrackInfo.setAdURI(null);
                }
                mPlayer = MediaPlayerService.getPlayer(currentTrackInfo, videoWrapper);
                mPlayer.setImaPlayerAdUIListener(new ImaPlayer.ImaPlayerAdUIListener() {
                    @Override
                    public boolean onAttachAdUIContainer(ViewGroup adContainer, ViewGroup visibilityRef) {
                        boolean attached = false;
                        if (mediaController != null) {
                            mediaController.setAdUIView(adContainer);
                            attached = true;
                        }
                        return attached;
                    }
                });
                mPlayer.addImaPlayerListener(imaPlayerListener);
                if (mPlayer.isPlaying()) {
                    findViewById(R.id.black_background_filler).setVisibility(View.GONE);
                } else {
                    showLoading();
                }
                int selectedSub = Preferences.with(getContext()).getSubtitleIndex(video,0);
                if (selectedSub > 0) {
                    mPlayer.setSelectedSubtitle(selectedSub);
                }
                mediaController.setMediaPlayer(mPlayer);
                if ((trailerMode || shouldGoFullscreen) && !isFullscreen()) {
                    mediaController.clickFullscreen();
                }
                shouldGoFullscreen = false;
                mediaController.play();
            }
        });

    }

    /**
     * Hidden outright in trailer or fullscreen-request mode, without a video or with comments off,
     * or before the tabs and adapter exist. Otherwise it is shown when the comment detail is
     * visible, or when not fullscreen on the first or only tab with comments loaded and the box
     * not hidden by scrolling. It hides by sliding down its own height rather than going GONE.
     */
    public void updateCommentBoxPosition() {
        if (trailerMode || shouldGoFullscreen || video == null || !video.isCommentingEnabled || tabLayout == null || adapter == null || adapter.getCommentsAdapter() == null) {
            commentBox.setVisibility(View.GONE);
            return;
        }
        boolean show = ((ViewCompat.getAlpha(commentDetail) > 0f) || ((!isFullscreen() && video.isCommentingEnabled) && ((tabLayout.getTabCount() == 0) || (tabLayout.getSelectedTabPosition() == 0)) && (adapter.getCommentsAdapter().loaded()) && !adapter.isCommentBoxHidden()));
        if (show) {
            commentBox.setVisibility(View.VISIBLE);
        }
        ViewCompat.animate(commentBox)
                .translationY(show ? 0 : (float) commentBox.getHeight())
                .setDuration(ANIMATION_DURATION);
    }


    /**
     * Returns the first argument that is not null, in the order given, or null if all are null.
     */
    private VHXVideoFile firstNotNull(VHXVideoFile... files) {
        for (VHXVideoFile file : files) {
            if (file != null) return file;
        }
        return null;
    }

    @SuppressWarnings("unused")
    public void postPressed(View view) {
        BaseActivity.disableMultipleClicks(view);
        final String text = commentInput.getText().toString().trim();
        if (!text.isEmpty()) {
            final HashMap<String, String> map = new HashMap<>();
            map.put("video", video.hmURI);
            if (selectedComment != null) {
                map.put("comment", selectedComment.hmURI);
            }
            map.put("content", text);
            sendComment.setVisibility(View.GONE);
            hideKeyboard();
            RestClient.getApiService().postComment(map, new Callback<VHXComment>() {

                @Override
                public void success(VHXComment comment, Response response) {
                    commentInput.setText("");
                    String commentURI = map.get("comment");
                    if (commentURI == null) {
                        if (adapter != null) {
                            adapter.refreshComments();
                        }
                    } else if (selectedComment != null && commentURI.equals(selectedComment.hmURI)) {
                        RestClient.getApiService().fetchRepliesForComment(selectedComment.vhxId, video.hmURI, 1, commentDetailCallback);
                    }
                    sendComment.setVisibility(View.VISIBLE);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (error.getResponse() == null) {
                        ToastHelper.showToast(getContext(), NetworkHelper.isNetworkAvailable(getContext()) ? R.string.could_not_reach_server : R.string.no_internet_connection);
                    } else {
                        ToastHelper.showToast(getContext(), R.string.please_try_again);
                    }
                    sendComment.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @SuppressWarnings("unused")
    public void reloadComments(View view) {
        adapter.reloadComments();
    }

    @SuppressWarnings("unused")
    public void ellipsisPressed(View view) {
        BaseActivity.disableMultipleClicks(view);
        if ((view != null) && (view.getTag() instanceof Integer)) {
            upNextDialog = new UpNextDialog(getActivity(), upNextItems, (Integer)view.getTag(), new UpNextDialog.UpNextDialogActionListener() {
                @Override
                public void onSyncPressed(VHXVideo video) {
                    syncVideoPressed(true, video);
                }

                @Override
                public void onSharePressed(VHXVideo video) {
                    showShareDialog(video);
                }

                @Override
                public void checkAccess() {
                    VideoDetailFragment.this.checkAccess(Source.UP_NEXT_SYNC);
                }
            });
            upNextDialog.setOnUpNextItemSelectedListener(new UpNextAdapter.OnUpNextItemSelectedListener() {
                    @Override
                    public void onUpNextItemSelected(int position, Playlist playlist) {
                        goToVideoOnPosition(VideoDetailFragment.this.position + 1 + position, false);
                        upNextDialog.dismiss();
                    }
                });
            upNextDialog.show();
        }
    }

    /**
     * Cast mode fades in the cast background and switches the controller, and leaving reverses
     * both, over 400 ms.
     */
    private void updateChromeCastPlayerViews(boolean isConnected) {
        if (mediaController != null) {
            if (isConnected) {
                ViewCompat.animate(chromeCastBackground).alpha(1f).setDuration(400).start();
                mediaController.enterChromeCastMode();
            } else {
                ViewCompat.animate(chromeCastBackground).alpha(0f).setDuration(400).start();
                mediaController.exitChromeCastMode();
            }
        }
    }

    /**
     * Fullscreen, trailer mode or a pending fullscreen request all use the shared MATCH_PARENT
     * params. Otherwise the width and height params from onCreateView return. The review buttons
     * get 235 pixels of side padding only in fullscreen.
     */
    private void refreshLayout() {
        if (isFullscreen() || trailerMode || shouldGoFullscreen) {
            playerContainer.setLayoutParams(fullscreenParams);
            videoDetailContent.setLayoutParams(fullscreenParams);
            appReview.findViewById(R.id.app_review_buttons)
                    .setPadding(235, 0, 235, 0);
            mediaControllerView.setLayoutParams(fullscreenParams);
        } else {
            playerContainer.setLayoutParams(heightParams);
            videoDetailContent.setLayoutParams(widthParams);
            appReview.findViewById(R.id.app_review_buttons)
                    .setPadding(0, 0, 0, 0);
            mediaControllerView.setLayoutParams(heightParams);
        }
    }

    /**
     * Either the tablet flag or the controller's own state counts.
     */
    private boolean isFullscreen() {
        return forceFullscreen || mediaController != null && mediaController.isFullscreen();
    }

    @Override
    public void connected() {
        if ((mediaController != null) && (started)) {
            playerContainer.setSwipeEnable(false);
            long lastPosition = mediaController.pauseLocally(isFullscreen());
            if (lastPosition > 0) {
                this.lastPosition = lastPosition;
            }
            if (isFullscreen()) {
                mediaController.clickFullscreen();
            }
            mediaController.hideFullscreenButton();
            updateChromeCastPlayerViews(true);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tryToPlayVideo();
                }
            });
        }
    }

    @Override
    public void disconnected(long lastPosition) {
        playerContainer.setSwipeEnable(pipEnabled);
        if (playThread != null) {
            playThread.playOnChromeCast = false;
        }
        if (started) {
            if (lastPosition > 0) {
                this.lastPosition = lastPosition;
            }
            onVideoPressed(null);
            if (mediaController != null) {
                mediaController.showFullscreenButton();
                mediaController.toggleControlsVisibility(true);
                mediaController.seekTo(this.lastPosition);
                mediaController.play();
            }
            if (chromeCastBackground != null) {
                ViewCompat.animate(chromeCastBackground).alpha(0f).setDuration(ANIMATION_DURATION).start();
            }
        }
    }

    @Override
    public void onProgressUpdated(long progress, long duration) {

    }

    @Override
    public void onStatusChanged() {
        if (mediaController != null && getCastHelper() != null) {
            if (getCastHelper().isBuffering() || getCastHelper().isLoadingVideo()) {
                showLoading();
            } else {
                hideLoading();
            }
            mediaController.updateActionButton(getCastHelper().isPlayingOrBuffering());
        }
    }

    @Override
    public void startedLoadingVideo() {
        showLoading();
    }

    @Override
    public void ready() {
        mediaController.updateProgressBar();
        hideLoading();
    }

    @Override
    public void failed() {
        hideLoading();
        ToastHelper.showToast(getContext(), "Casting to device failed. Trying again...");
        onVideoPressed(null);
    }

    @Override
    public void success(final VHXVideo vhxVideo, Response response) {
        boolean videoWasNull = video == null;
        video = vhxVideo;
        video.store();
        if (videoWasNull) {
            if (playlist == null) {
                playlist = new Playlist();
                playlist.add(new PlaylistItem(video));
                position = 0;
            }
            initVideoData();
        }
        if (video == null) {
            Toast.makeText(getContext(), R.string.could_not_load_video_details, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        } else {
            if (video.adUrl != null) {
                currentTrackInfo.setAdURI(video.adUrl);
            }
            // Resumes from saved progress unless the cast device is already playing this same
            // video; a saved timecode of 130 seconds gives 130000 ms.
            if (video != null && video.getPlayState() != null && mediaController != null
                    && (!getCastHelper().isPlaying() || (getCastHelper().getVideoInfo() != null
                    && getCastHelper().getVideoInfo().getVideoID() != video.vhxId))) {
                lastPosition = video.getPlayState().timecode * 1000;
            }
            currentTrackInfo.setSubtitles(DBManager.getSubtitles(video));
            vhxVideoFiles = DBManager.getVideoFiles(video);
            if(mediaController != null && currentTrackInfo.getSubtitles() != null) {
                mediaController.getControllerView().findViewById(R.id.subtitles_button).setVisibility(currentTrackInfo.getSubtitles().isEmpty() ? View.GONE: View.VISIBLE);
            }
            Preferences.with(getContext()).setUserID(response.getHeaders());
            refreshingVideoData = false;
            if (hasPlayScheduled) {
                tryToPlayVideo();
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (video == null || vhxVideoFiles == null || vhxVideoFiles.isEmpty()) {
            Toast.makeText(getContext(), R.string.could_not_load_video_details, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
        refreshingVideoData = false;
    }

    /**
     * The close button shows when there is no controller, when controls are visible outside
     * non-trailer fullscreen, or while ads play.
     */
    private void toggleCloseButtonVisibility() {
        boolean show = mediaController == null || (mediaController.isShowing() && !(isFullscreen() && !trailerMode)) || (mPlayer != null && mPlayer.adsPlaying());
        View closeButton = findViewById(R.id.close_button);
        closeButton.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    private void goToVideoOnPosition(int position) {
        goToVideoOnPosition(position, true);
    }

    /**
     * Builds the same arguments a fresh load would have: current playlist, target id and position,
     * title, color, autoplay, and whether it is fullscreen now. resetSize is false, so a minimized
     * player stays minimized. Only the upper bound of position is checked here.
     */
    private void goToVideoOnPosition(int position, boolean autoPlay) {
        if (position < playlist.size()) {
            navigatingToOtherVideo = true;
            Bundle args = new Bundle();
            args.putParcelable(PLAYLIST_EXTRA, playlist);
            args.putLong(VIDEO_ID_EXTRA, playlist.get(position).id);
            args.putString(TITLE_EXTRA, packageTitle);
            args.putInt(POSITION_EXTRA, position);
            args.putInt(COLOR_EXTRA, actionBarColor);
            args.putBoolean(AUTO_PLAY_EXTRA, autoPlay);
            args.putBoolean(FULLSCREEN_EXTRA, isFullscreen());
            loadNewVideo(args, false);
        }
    }

    /**
     * Files are grouped by quality label, and a file with an unlisted label counts as HLS if its
     * format is m3u8; a later duplicate replaces an earlier one. The quality code sets the
     * preference order: 0 prefers HLS, 1 prefers 1080p, 3 prefers 540p, 4 prefers 360p, and 2 or
     * anything else prefers 720p. The first file is the last resort; an empty or null list gives
     * null.
     */
    private VHXVideoFile getCorrectVideoFile(List<VHXVideoFile> videoFiles, int quality) {
        if (videoFiles != null && !videoFiles.isEmpty()) {
            VHXVideoFile firstFile = videoFiles.get(0);
            VHXVideoFile _360p = null;
            VHXVideoFile _540p = null;
            VHXVideoFile _720p = null;
            VHXVideoFile _1080p = null;
            VHXVideoFile hls = null;
            for (VHXVideoFile vhxVideoFile : videoFiles) {
                switch (vhxVideoFile.quality) {
                    case "360p":
                        _360p = vhxVideoFile;
                        break;
                    case "540p":
                        _540p = vhxVideoFile;
                        break;
                    case "720p":
                        _720p = vhxVideoFile;
                        break;
                    case "1080p":
                        _1080p = vhxVideoFile;
                        break;
                    default:
                        if ("m3u8".equals(vhxVideoFile.format)) {
                            hls = vhxVideoFile;
                        }
                        break;
                }
            }
            switch (quality) {
                case 0:
                    return firstNotNull(hls, _720p, _540p, _1080p, _360p, firstFile);
                case 1:
                    return firstNotNull(_1080p, _720p, _540p, _360p, hls, firstFile);
                case 3:
                    return firstNotNull(_540p, _720p, _360p, _1080p, hls, firstFile);
                case 4:
                    return firstNotNull(_360p, _540p, _720p, _1080p, hls, firstFile);
                default: // 720p
                    return firstNotNull(_720p, _540p, _1080p, _360p, hls, firstFile);

            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    public void syncVideoPressed(final boolean fromUpNext, final VHXVideo video) {
        if ((fromUpNext ? upNextDialog.getSyncThread() : this.syncThread) != null) {
            new AlertDialog.Builder(getContext(), R.style.DarkDialog)
                    .setTitle(R.string.unsync_title)
                    .setMessage(R.string.unsync_message)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VHXOfflineVideo offlineVideo = DBManager.get(VHXOfflineVideo.class, video.vhxId);
                            if (offlineVideo != null) {
                                DLManager.instance().delete(getContext(), offlineVideo);
                            }
                            // The Target constructor already resets the button, and this call
                            // repeats it with the same idle values.
                            new Target(fromUpNext).updateProgress(0, 1, false, false, false);
                            if (fromUpNext && upNextDialog != null) {
                                upNextDialog.setSyncThread(null);
                            } else {
                                syncThread = null;
                            }
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (isFullscreen()) {
                                getRootView().setSystemUiVisibility(fullscreenFlags);
                            }
                        }
                    }).show();
        } else {
            checkAccess(fromUpNext ? Source.UP_NEXT_SYNC : Source.SYNC);
        }
    }

    private void resetSyncButton() {
        // Progress 0 of 100, not queued and not complete, gives the idle label and download icon
        // with the ring hidden.
        new Target(false).updateProgress(0, 100, false, false, false);
    }

    /**
     * A completed offline copy plays from its file unless casting. Otherwise files are needed.
     * With none, the first request schedules a play and refreshes the video (success calls back
     * here), and a second request with still no files shows an error. With files, the preferred
     * one's URL is fetched from the server and played.
     */
    private void tryToPlayVideo() {
        VHXOfflineVideo offlineVideo = DBManager.get(VHXOfflineVideo.class, video.vhxId);
        if (!getCastHelper().isConnected() && offlineVideo != null && offlineVideo.completed) {
            currentTrackInfo.setQuality(offlineVideo.quality);
            currentTrackInfo.setTrackURI(offlineVideo.path);
            if (!vhxVideoFiles.isEmpty()) {
                currentTrackInfo.setMimeType(vhxVideoFiles.get(0).mimeType);
            }
            startPlayThread(currentTrackInfo);
        } else {
            if (vhxVideoFiles.isEmpty()) {
                if (refreshingVideoData) {
                    hasPlayScheduled = true;
                } else if (!hasPlayScheduled) {
                    hasPlayScheduled = true;
                    DBManager.refreshVideoInfo(video, this);
                } else {
                    ToastHelper.showToast(getContext(), R.string.video_error);
                    hasPlayScheduled = false;
                }
            } else {
                final VHXVideoFile vhxVideoFile = getCorrectVideoFile(vhxVideoFiles, Preferences.with(getContext()).getVideoQuality());
                if (vhxVideoFile != null) {

                    // The base URL and slash are stripped from the file's URI so the remaining
                    // path can go to the API. An empty URL list starts nothing and leaves the
                    // schedule flag set.
                    RestClient.getApiService().fetchVideoUrl(vhxVideoFile.getHmURI().replaceAll(Preferences.with(getContext()).getBaseUrl() + "/", ""), new Callback<List<VideoFileUrl>>() {
                        @Override
                        public void success(List<VideoFileUrl> videoFileUrls, Response response) {
                            if (videoFileUrls.size() > 0) {
                                currentTrackInfo.setTrackURI(videoFileUrls.get(0).getUrl());
                                currentTrackInfo.setQuality(vhxVideoFile.quality);
                                currentTrackInfo.setMimeType(vhxVideoFile.mimeType);
                                startPlayThread(currentTrackInfo);
                                hasPlayScheduled = false;
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastHelper.showToast(getContext(), R.string.video_error);
                            hasPlayScheduled = false;
                        }
                    });
                } else {
                    ToastHelper.showToast(getContext(), R.string.video_error);
                }

            }


        }
    }

    /**
     * The resume position and cast choice are fixed when the thread is created. Trailer mode
     * reveals the root view that initVideoData hid.
     */
    private void startPlayThread(TrackInfo trackInfo) {
        stopPlayThread();
        trackInfo.setStartPosition(lastPosition);
        boolean playOnChromeCast = getCastHelper() != null && getCastHelper().isConnected();
        playThread = new PlayThread(
                trackInfo.getTrackURI(),
                trackInfo.getQuality(),
                playOnChromeCast);
        playThread.start();
        if (trailerMode) {
            findViewById(R.id.video_detail_root).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Plays on a background thread. The first start of a video sends "firstplay" and sets started.
     * Local playback is handed to the UI thread through playLocally, and casting is posted to the
     * main looper. An exception whose message contains 403 or 404 opens the subscribe dialog;
     * other failures toast unless loading was cancelled, and all failures send an "error" event.
     */
    class PlayThread extends Thread {

        private String videoURI;
        private String videoQuality;
        /**
         * Volatile because disconnected clears it from another thread while run may be reading it.
         */
        private volatile boolean playOnChromeCast;

        PlayThread(String videoURI, String videoQuality, boolean playOnChromeCast) {
            this.videoURI = videoURI;
            this.videoQuality = videoQuality;
            this.playOnChromeCast = playOnChromeCast;
        }

        @Override
        public void run() {
            // A Looper is prepared so that code on this thread needing one, such as showing a
            // toast, does not throw.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            try {
                if (videoURI == null) {
                    ToastHelper.showToast(getContext(), R.string.video_error);
                } else if (!cancelLoading) {
                    if (!started) {
                        video.uri = videoURI;
                        analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "firstplay", 0, null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), playOnChromeCast), analyticsCallback);
                        AnalyticsClient.sendSegmentVideoEvent(getContext(), "firstplay", 0,null, isFullscreen(), timecode, video, currentTrackInfo.getMimeType(), playOnChromeCast);
                        started = true;
                    }
                    if (!playOnChromeCast) {
                        playLocally();
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mediaController.loadVideoInChromeCast(currentTrackInfo.getSubtitles(), video, videoURI, currentTrackInfo.getMimeType(), getSelectedSub(), lastPosition, actionBarColor);
                                updateChromeCastPlayerViews(true);
                            }
                        });
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.animate(playIcon).alpha(0f).setDuration(ANIMATION_DURATION).start();
                        }
                    });
                }
            } catch (Exception ex) {
                if (ex.getMessage() != null &&  (ex.getMessage().contains("403") || ex.getMessage().contains("404"))) {
                    new Handler(getActivity().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            source = Source.VIDEO;
                            showSubscribeDialog(null);
                        }
                    });
                } else if (!cancelLoading) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!isRemoving()) {
                                videoWrapper.setVisibility(View.INVISIBLE);
                                if (!NetworkHelper.isNetworkAvailable(getContext())){
                                    ToastHelper.showToast(getContext(), R.string.no_internet_connection);
                                } else {
                                    ToastHelper.showToast(getContext(), R.string.video_error);
                                }
                            }
                        }
                    };
                    new Handler(getActivity().getMainLooper()).post(runnable);
                }
                ex.printStackTrace();
                if (video != null) {
                    analyticsService.sendVideoAnalytics(AnalyticsClient.getAnalyticsMap(getContext(), "error", 0, null,false, timecode, video, currentTrackInfo.getMimeType(), playOnChromeCast), analyticsCallback);
                    AnalyticsClient.sendSegmentVideoEvent(getContext(), "error", 0, null,false, timecode, video, currentTrackInfo.getMimeType(), playOnChromeCast);
                }
            }
        }
    }

    /**
     * Ad and content start both hide the spinner and black filler; ad start also hides the
     * controls. A tap on the ad player restores a minimized view or toggles the controls.
     */
    private final ImaPlayer.ImaPlayerListener imaPlayerListener = new ImaPlayer.ImaPlayerListener() {
        @Override
        public void onAdStarted() {
            hideLoading();
            if(mediaController != null) {
                mediaController.toggleControlsVisibility(false);
            }
            findViewById(R.id.black_background_filler).setVisibility(View.GONE);
            toggleCloseButtonVisibility();
        }

        @Override
        public void onAdFinished() {
            toggleCloseButtonVisibility();
        }

        @Override
        public void onAllAdsFinished() {
        }

        @Override
        public void onContentStarted() {
            hideLoading();
            findViewById(R.id.black_background_filler).setVisibility(View.GONE);
            toggleCloseButtonVisibility();
        }

        @Override
        public void onContentPaused() {
            if (getCastHelper() != null && getCastHelper().isConnected()) {
                updateChromeCastPlayerViews(true);
            }
        }

        @Override
        public void onContentFinished() {
        }

        @Override
        public void onBuffering() {
            showLoading();
        }

        @Override
        public void onAdPlayerTapped() {
            if (videoDetailState == MINIMIZED) {
                exitPipMode();
            } else if (mediaController != null) {
                mediaController.toggleControlsVisibility();
            }
        }
    };

    /**
     * Fullscreen is left first so the dialog is visible. A null step means the plan choice, and
     * nothing opens when not attached to the home activity.
     */
    private void showSubscribeDialog(SubscribeDialog.Step step) {
        if(isFullscreen()) {
            mediaController.clickFullscreen();
        }
        if(step == null) {
            step = SubscribeDialog.Step.PLAN;
        }
        HomeActivity homeActivity = getHomeActivity();
        if(homeActivity != null) {
            homeActivity.showSubscribeDialog(SubscribeDialog.SubscribeDialogSource.VIDEO, step);
        }
    }

    /**
     * Share targets are rebuilt, and the tapped index maps into shareOptions in the order
     * populateShareSheet added them. The intent is sent to the chosen package only. A failure to
     * start it shows a toast naming that option.
     */
    private BottomSheet createShareSheet(final Intent shareIntent) {
        initShareOptions(getActivity().getPackageManager(), shareIntent);
        BottomSheet.Builder builder = new BottomSheet.Builder(getContext(), R.style.BottomSheet_StyleDialog)
                .grid()
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            String packageName = shareOptions.get(which).getPackageName();
                            shareIntent.setPackage(packageName);
                            if ("com.google.android.apps.docs".equals(packageName)) {
                                // Share only the link with this app
                                String url = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
                                // The regex keeps only the http or https token and drops the
                                // message text around it.
                                url = url.replaceFirst(".*(https?://[^ ]+).*","$1");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                            }
                            startActivity(shareIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getContext(), "Error! Could not share through " + shareOptions.get(which).getTitle(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        populateShareSheet(builder);
        return builder.build();
    }

    @SuppressWarnings("unused")
    public void onSharePressed(View view) {
        BaseActivity.disableMultipleClicks(view);
        showShareDialog((view != null && view.getTag() instanceof VHXVideo) ? (VHXVideo) view.getTag() : video);
    }

    /**
     * The app name comes from resources when svod_id is positive, and a fixed name is used
     * otherwise. The message is the name, "on", that name, then the video page, shared as plain
     * text. Closing the sheet reapplies immersive flags if fullscreen.
     */
    private void showShareDialog(VHXVideo video) {
        boolean isBranded = getResources().getInteger(R.integer.svod_id) > 0;
        final BottomSheet shareSheet;
        String message = String.format(
                "I'm watching %s%s",
                video.name,
                isBranded ? " on " + getResources().getString(R.string.svod_title) : " on VHX")
                + " "
                + video.video_page;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareSheet = createShareSheet(sendIntent);
        if (shareSheet != null) {
            shareSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isFullscreen()) {
                        getRootView().setSystemUiVisibility(fullscreenFlags);
                    }
                }
            });
            shareSheet.show();
        }
    }

    /**
     * Each option's list index is used as its sheet id, which is how the click listener maps back
     * into shareOptions.
     */
    private void populateShareSheet(BottomSheet.Builder builder) {
        int index = 0;
        for (ShareOption option: shareOptions) {
            builder.sheet(index++, option.getIcon(), option.getTitle());
        }
    }

    /**
     * Only activities whose package holds the INTERNET permission are offered.
     */
    private void initShareOptions(PackageManager pm, Intent shareIntent) {
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_ALL);
        shareOptions = new ArrayList<>();
        for (ResolveInfo resolveInfo: resolveInfoList) {
            int permission = pm.checkPermission(Manifest.permission.INTERNET, resolveInfo.activityInfo.packageName);
            boolean available = permission == PackageManager.PERMISSION_GRANTED;
            if (available) {
                ShareOption option = new ShareOption();
                option.setTitle(String.valueOf(resolveInfo.activityInfo.loadLabel(pm)));
                option.setIcon(resolveInfo.activityInfo.loadIcon(pm));
                option.setPackageName(resolveInfo.activityInfo.packageName);
                shareOptions.add(option);
            }
        }
    }

    /**
     * Reading the stored index also refreshes the subtitle button as a side effect.
     */
    private int getSelectedSub() {
        int lastSelected = Preferences.with(getContext()).getSubtitleIndex(video,0);
        setSubsButton(lastSelected);
        return lastSelected;
    }

    private void setSubsButton(int lastSelected) {
        subsButton.setImageDrawable(lastSelected == 0 ?
                ContextCompat.getDrawable(getContext(), R.drawable.icon_subtitles) :
                ContextCompat.getDrawable(getContext(), R.drawable.icon_subtitles));
    }

    /**
     * Only A1 leads to another question, the feedback offer (A3). Every other step closes the
     * prompt.
     */
    private void onAppReviewNo(final View view) {
        switch (appReviewStep) {
            case A1:
                appReviewTitle.setVisibility(View.INVISIBLE);
                appReviewDescription.setText(R.string.no_app_review_description);
                appReviewNo.setText(R.string.no_thanks);
                appReviewYes.setText(R.string.ok_sure);
                appReviewStep = Step.A3;
                break;
            default:
                endedAppReview();
                break;
        }
    }

    /**
     * A1 asks for a review (A2), A2 opens the store, A3 opens a feedback email. The last two close
     * the prompt afterwards.
     */
    private void onAppReviewYes(final View view) {
        switch (appReviewStep) {
            case A1:
                appReviewTitle.setVisibility(View.INVISIBLE);
                appReviewDescription.setText(R.string.leave_a_review);
                appReviewNo.setText(R.string.no_thanks);
                appReviewYes.setText(R.string.ok_sure);
                appReviewStep = Step.A2;
                break;
            case A2:
                rateApp();
                endedAppReview();
                break;
            case A3:
                SupportEmailHelper.openFeedbackEmailIntent(getContext());
                endedAppReview();
                break;
            default:
                break;
        }
    }

    /**
     * The step resets to A1 at once, and the texts reset when the 500 ms fade ends, ready for the
     * next ending. The video area is left hidden with the controls off.
     */
    private void endedAppReview() {
        ViewCompat.animate(appReview)
                .alpha(0f)
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mediaController.showAllControls();
                        appReview.setVisibility(View.GONE);
                        videoWrapper.setVisibility(View.INVISIBLE);
                        mediaController.toggleControlsVisibility(false);
                        setAppReviewDescription();
                        appReviewTitle.setVisibility(View.VISIBLE);
                        appReviewNo.setText(R.string.not_really);
                        appReviewYes.setText(R.string.yes);
                    }
                }).start();
        appReviewStep = Step.A1;
    }

    private void setAppReviewDescription() {
        if (appReviewDescription != null) {
            appReviewDescription.setText(String.format(
                    getResources().getString(R.string.enjoying_app),
                    getResources().getString(R.string.svod_title)));
        }
    }

    /**
     * The store app is opened in its own document task, not kept in history. When no app handles
     * the market URI, the web store page opens instead.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The send button is enabled and white only while the input holds non-blank text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().trim().length() > 0) {
            sendComment.setEnabled(true);
            sendComment.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            sendComment.setEnabled(false);
            sendComment.setTextColor(ContextCompat.getColor(getContext(), R.color.greyish_brown));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Every view field is looked up once here, and each must exist in the layout because later
     * code uses them without null checks.
     */
    private void initViews() {
        title = (TextView) findViewById(R.id.package_section_title);
        durationAndDate = (TextView) findViewById(R.id.package_section_time);
        mediaControllerView = (ViewGroup) findViewById(R.id.media_controller);
        playerContainer = (SwipeRelativeLayout) findViewById(R.id.video_player);
        playerContainer.setOnInteractionListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        commentBox = findViewById(R.id.comment_box);
        commentBox.findViewById(R.id.click_area).requestFocus();
        commentInput = commentBox.findViewById(R.id.comment_box_input);
        hideKeyboardButton = findViewById(R.id.video_detail_hide_keyboard);
        sendComment = commentBox.findViewById(R.id.send_button);
        boxAvatar = (RoundedImageView) findViewById(R.id.comment_box_avatar);
        videoWrapper = (RelativeLayout) findViewById(R.id.video_wrapper);
        videoDetailContent = findViewById(R.id.video_detail_content);
        chromeCastBackground = findViewById(R.id.chromecast_background);
        playIcon = (ImageView) findViewById(R.id.play_button);
        commentDetail = findViewById(R.id.comment_detail);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        appReview = findViewById(R.id.app_review);
        subsButton = mediaControllerView.findViewById(R.id.subtitles_button);
        appReviewYes = appReview.findViewById(R.id.app_review_yes);
        appReviewNo = appReview.findViewById(R.id.app_review_no);
        appReviewTitle = appReview.findViewById(R.id.app_review_title);
        appReviewDescription = appReview.findViewById(R.id.app_review_description);
        spinner = findViewById(R.id.spinner);
    }

    /**
     * Fills the screen for the current video: analytics service, view event, track data, header
     * text and thumbnail, resume position, controller, watchlist state, comment box and tabs. An
     * existing offline record triggers a SYNC access check, which for a signed-in user restarts
     * the sync thread. Autoplay, a previously playing video or trailer mode then start playback
     * straight away.
     */
    private void initVideoData() {
        analyticsService = AnalyticsClient.getAnalyticsService(getContext());
        AnalyticsClient.sendEvent(getContext(), "view", "video", video.vhxId);
        currentTrackInfo.setTrackID(video.vhxId);
        currentTrackInfo.setSubtitles(DBManager.getSubtitles(video));
        vhxVideoFiles = DBManager.getVideoFiles(video);
        title.setText(video.name);
        String date = getFormattedDate(video.createdAt);
        String duration = video.getFormattedDuration();
        durationAndDate.setText(!"0m".equals(duration) ? duration + "  •  " + date : date);
        setDescription();
        if (packageTitle == null && video != null) {
            packageTitle = video.title;
        }
        actionBarColor = ContextCompat.getColor(getContext(), R.color.action_bar_color);
        ImageView header = (ImageView) findViewById(R.id.package_video_header_image);
        ImageHelper.loadSync(header, video.getListThumbnail(), false);

        PlayState playState = DBManager.get(PlayState.class, video.vhxId);
        // Saved progress is ignored in trailer mode, and when the cast device is already playing
        // this exact video.
        if (!trailerMode && playState != null
                && (!getCastHelper().isPlaying() || (getCastHelper().getVideoInfo() != null
                && getCastHelper().getVideoInfo().getVideoID() != video.vhxId))) {
            lastPosition = playState.timecode * 1000;
        }
        if (mediaController == null) {
            initMediaController();
        } else {
            updateMediaController();
        }
        if (DBManager.get(VHXOfflineVideo.class, video.vhxId) != null) {
            checkAccess(Source.SYNC);
        }
        View watchlistButton = findViewById(R.id.package_section_watchlist);
        boolean noWatchlist = getArguments().getBoolean(NO_WATCHLIST_EXTRA, false);
        if (watchlistButton != null) {
            if (noWatchlist) {
                watchlistButton.setVisibility(View.GONE);
            } else {
                watchlistButton.setSelected(WatchlistManager.instance().isOnWatchlist(video));
            }
        }
        initCommentBox();
        loadPager();
        updateCommentBoxPosition();
        // A pending fullscreen request is dropped if the view is already fullscreen, so it is not
        // toggled back out.
        shouldGoFullscreen = shouldGoFullscreen && !isFullscreen();
        if (trailerMode || shouldGoFullscreen) {
            showLoading();
            if (trailerMode) {
                findViewById(R.id.video_detail_root).setVisibility(View.GONE);
            }
        }
        // wasPlaying is consumed here so a previous video's playing state starts this one once and
        // no more.
        if (trailerMode || autoPlay || wasPlaying) {
            wasPlaying = false;
            playIcon.setVisibility(View.GONE);
            onVideoPressed(null);
        }
    }

    /**
     * The collapsed line count is cached the first time it is read. A one-shot ellipsize listener
     * shows the expand button only if the text is cut. When a description exists, tapping the
     * header toggles between unlimited and collapsed lines, with newlines turned into HTML breaks
     * before parsing.
     */
    private void setDescription() {
        final View expandButton = findViewById(R.id.description_expand_button);
        expandButton.setSelected(false);
        final EllipsizingTextView description = (EllipsizingTextView) findViewById(R.id.video_detail_description);
        if (SizeHelper.isTablet(getContext())) {
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tablet_description_font_size));
        }

        if (originalMaxLines == 0) {
            originalMaxLines = description.getMaxLines();
        }
        description.setMaxLines(originalMaxLines);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        description.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                expandButton.setVisibility(ellipsized ? View.VISIBLE : View.GONE);
                description.removeEllipsizeListener(this);
            }
        });
        final View videoDetailInfo = findViewById(R.id.video_info_header);
        if ((video != null) && (video.description != null) && !video.description.trim().isEmpty()) {
            videoDetailInfo.setClickable(true);
            videoDetailInfo.setOnClickListener(new View.OnClickListener() {

                private float descriptionCurrentHeight = 0;

                @Override
                public void onClick(View view) {
                    View expandButton = view.findViewById(R.id.description_expand_button);
                    expandButton.setSelected(!expandButton.isSelected());
                    TextView descriptionTextView = (TextView) findViewById(R.id.video_detail_description);
                    CharSequence parsedDescription = Html.fromHtml(video.description.trim().replace("\n", "<br>"));
                    if (descriptionCurrentHeight == 0) {
                        originalMaxLines = descriptionTextView.getMaxLines();
                        descriptionCurrentHeight = TexViewHeightCalculator.getHeight(
                                descriptionTextView,
                                parsedDescription,
                                view.getWidth());
                    }
                    if (expandButton.isSelected()) {
                        descriptionTextView.setMaxLines(Integer.MAX_VALUE);
                        descriptionTextView.setText(parsedDescription);
                    } else {
                        descriptionTextView.setMaxLines(originalMaxLines);
                        descriptionTextView.setText(parsedDescription);
                    }
                }
            });
            description.setText(Html.fromHtml(video.description.trim().replace("\n", "<br>")));
        } else {
            videoDetailInfo.setClickable(false);
            description.setVisibility(View.GONE);
            expandButton.setVisibility(View.GONE);
        }
    }

    /**
     * The prompt is hidden at alpha 0 so that checkNextVideo can fade it in from nothing.
     */
    private void initAppReview() {
        appReview.setAlpha(0f);
        appReview.setVisibility(View.GONE);
        appReviewStep = Step.A1;
    }

    /**
     * The controller is created once per fragment, with the current playlist position; later
     * videos go through updateMediaController.
     */
    private void initMediaController() {
        mediaController = new CustomMediaController(
                getContext(),
                getCastHelper(),
                mediaControllerView,
                mediaControllerListener,
                position);
        mediaController.setCastHelper(getCastHelper());
        updateMediaController();
    }

    /**
     * If the cast device is already playing this video, onVideoPressed reattaches the screen to
     * it.
     */
    private void updateMediaController() {
        mediaController.setPosition(position);
        if (trailerMode || getCastHelper().isConnected()) {
            mediaController.hideFullscreenButton();
        }
        if (trailerMode) {
            mediaController.setTrailerMode(trailerMode);
        }
        List<VHXSubtitle> subtitles = currentTrackInfo != null ? currentTrackInfo.getSubtitles() : null;
        if(subtitles == null || subtitles.isEmpty()) {
            subsButton.setVisibility(View.GONE);
        }
        if (getCastHelper().isConnected() && getCastHelper().isPlaying() &&
                (getCastHelper().getVideoInfo() != null &&
                        getCastHelper().getVideoInfo().getVideoID() == video.vhxId)) {
            onVideoPressed(null);
        }
    }

    /**
     * Three states: comments off hides the box; a guest sees a sign-in hint, and tapping it runs a
     * COMMENT access check; a signed-in user gets the input directly. The detail panel starts at
     * alpha 0, which updateCommentBoxPosition reads as closed.
     */
    private void initCommentBox() {
        ImageHelper.loadAvatar(boxAvatar, Preferences.with(getContext()).getThumbnail());
        commentInput.addTextChangedListener(this);
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                commentInput.setCursorVisible(hasFocus);
                hideKeyboardButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        if (!video.isCommentingEnabled) {
            commentBox.setVisibility(View.GONE);
        } else if (!Preferences.with(getContext()).isLoggedIn()) {
            commentInput.setHint("Sign in or subscribe to comment");
            commentInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey_two));
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.disableMultipleClicks(view);
                    checkAccess(Source.COMMENT);
                }
            };
            commentBox.findViewById(R.id.comment_box_avatar).setVisibility(View.GONE);
            commentBox.findViewById(R.id.send_spinner).setVisibility(View.GONE);
            sendComment.setVisibility(View.GONE);
            commentBox.findViewById(R.id.click_area).setOnClickListener(listener);
        } else {
            commentBox.findViewById(R.id.click_area).setVisibility(View.GONE);
            commentInput.setHint(R.string.comment_box_hint_1);
        }
        ViewCompat.setAlpha(commentDetail, 0f);
    }

    /**
     * Up-next holds the items after position; at position 1 in a playlist of five, items 2, 3 and
     * 4. The adapter gets position+1 so item indexes can map back. With at least one page, tabs
     * are set up; with none, the header is expanded and fixed in place.
     */
    private void loadPager() {
        upNextItems = new Playlist();
        if ((position >= 0) && (playlist != null) && (playlist.size() > position)) {
            for (int i = position + 1; i < playlist.size(); i++) {
                upNextItems.add(playlist.get(i));
            }
        }
        adapter = new VideoPagerAdapter(getContext(), video, upNextItems, position + 1);
        adapter.setOnUpNextItemSelectedListener(new UpNextAdapter.OnUpNextItemSelectedListener() {
            @Override
            public void onUpNextItemSelected(int position, Playlist playlist) {
                goToVideoOnPosition(VideoDetailFragment.this.position + 1 + position, false);
            }
        });
        adapter.setOnCommentsUpdatedListener(new VideoPagerAdapter.OnCommentsUpdatedListener() {
            @Override
            public void onCommentsUpdated() {
                updateCommentBoxPosition();
            }
        });
        adapter.addOnScrollListener(commentBox, findViewById(R.id.description_expand_button));
        viewPager.setAdapter(adapter);
        View tabsContainer = findViewById(R.id.tabs_container);
        if (adapter.getCount() >= 1) {
            tabsContainer.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager, false);
            tabLayout.setSelectedTabIndicatorColor(indicatorColor);
            for (int i = 0; i < adapter.getCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(R.layout.video_tab_custom_layout);
                }
            }
            // Changing tab brings an invisible comment box back, hides the keyboard and recomputes
            // the box's position for the new tab.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (commentBox.getVisibility() == View.INVISIBLE) {
                        commentBox.setVisibility(View.VISIBLE);
                    }
                    commentBox.findViewById(R.id.click_area).requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    updateCommentBoxPosition();
                }
            });

        } else if (adapter.getCount() == 0) {
            ((AppBarLayout.LayoutParams) findViewById(R.id.video_info_header).getLayoutParams())
                    .setScrollFlags(0);
            View expandButton = findViewById(R.id.description_expand_button);
            expandButton.setVisibility(View.GONE);
            View videoDetailInfo = findViewById(R.id.video_info_header);
            // With no tabs, a click expands the description through the listener setDescription
            // set, if there is a description; the header is then locked.
            videoDetailInfo.callOnClick();
            videoDetailInfo.setClickable(false);
            videoDetailInfo.setFocusable(false);
            tabsContainer.setVisibility(View.GONE);
        }
        viewPager.setClipToPadding(false);
    }

    /**
     * The spinner and the play/pause button are never visible together.
     */
    private void showLoading() {
        if (spinner.getVisibility() != View.VISIBLE) {
            spinner.setVisibility(View.VISIBLE);
        }
        if(mediaController != null) {
            mediaController.hideActionButton();
        }
    }

    private void hideLoading() {
        if(spinner.getVisibility() != View.GONE) {
            spinner.setVisibility(View.GONE);
        }
        if(mediaController != null) {
            mediaController.showActionButton();
        }
    }

    /**
     * Month name, day with English suffix, and year, in US locale. Days 1, 21 and 31 get "st", 2
     * and 22 "nd", 3 and 23 "rd", and all others "th", including 11 through 13.
     */
    public static String getFormattedDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        switch (day) {
            case 1:
            case 21:
            case 31:
                return new SimpleDateFormat("MMMM d'st', yyyy", Locale.US).format(date);
            case 2:
            case 22:
                return new SimpleDateFormat("MMMM d'nd', yyyy", Locale.US).format(date);
            case 3:
            case 23:
                return new SimpleDateFormat("MMMM d'rd', yyyy", Locale.US).format(date);
            default:
                return new SimpleDateFormat("MMMM d'th', yyyy", Locale.US).format(date);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (isInMultiWindowMode != isFullscreen()) {
            mediaController.clickFullscreen();
        }
        if (isInMultiWindowMode) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onSwipingHorizontal(float amount) {
        if (videoDetailState == MINIMIZED) {
            float originX = videoDetailContent.getX();
            float newX = originX + amount;
            videoDetailContent.setX(newX);
            float alpha = 1 - (Math.abs(contentOriginX - newX) / contentOriginX);
            if (alpha > 0) {
                videoDetailContent.setAlpha(alpha);
            }
            findViewById(R.id.black_background_filler).setVisibility(alpha == 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSwipingVertical(float amount) {
        hideKeyboard();
        float newY = videoDetailContent.getY() + amount;
        float maxY = getMinimizedY(PIP_MINIMIZED_SCALE);
        if (newY > maxY) {
            newY = maxY;
        } else if (newY < 0) {
            newY = 0;
        }
        float newScale = 1f - (PIP_MINIMIZED_SCALE * newY / maxY);
        float newX = getMinimizedX(newScale);
        if (newScale > 1f) {
            newScale = 1f;
        } else if (newScale < PIP_MINIMIZED_SCALE) {
            newScale = PIP_MINIMIZED_SCALE;
        }
        videoDetailContent.setX(newX);
        videoDetailContent.setY(newY);
        videoDetailContent.setScaleX(newScale);
        videoDetailContent.setScaleY(newScale);
        findViewById(R.id.video_info_container).setAlpha(1 / PIP_MINIMIZED_SCALE * newScale - 1f);
        findViewById(R.id.controller_borders).setAlpha(1f - (1 / PIP_MINIMIZED_SCALE * newScale - 1f));
        findViewById(R.id.dim_background).setAlpha(BACKGROUND_DIM_ALPHA * (1 / PIP_MINIMIZED_SCALE * newScale - 1f));
        float shadow = 78f - 78f * (1 / PIP_MINIMIZED_SCALE * newScale - 1f);
        getHomeActivity().setStatusBarColor(getPreviousStatusBarColor(), (int)shadow);
    }

    @Override
    public void onFinishedSwiping(int state) {
        // 1: horizontal swipe, 2: vertical swipe
        if (state == 1 && videoDetailState == MINIMIZED) {
            // The player is dismissed once moved a quarter of its width or more; on a 1080-wide
            // view that is 270. Otherwise it springs back to the resting spot.
            float dX = Math.abs(contentOriginX - videoDetailContent.getX());
            if (dX < 0 || dX >= videoDetailContent.getWidth() / 4) {
                dismissPiPVideo();
            } else {
                ViewCompat.animate(videoDetailContent)
                        .x(contentOriginX)
                        .alpha(1f)
                        .setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {

                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                findViewById(R.id.black_background_filler).setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(View view) {

                            }
                        })
                        .start();
            }
        } else if (state == 2) {
            // The snap threshold is scale 0.7. Exactly 0.7 keeps a maximized player maximized and
            // a minimized one minimized.
            if ((videoDetailState == MINIMIZED && videoDetailContent.getScaleX() > 0.7) || (videoDetailState == MAXIMIZED && videoDetailContent.getScaleX() >= 0.7)) {
                exitPipMode();
            } else {
                enterPiPMode();
            }
        }
    }

    /**
     * Slides one width off toward the side it was dragged to while fading out. Then it marks the
     * state DISMISSED and asks the activity to handle back.
     */
    private void dismissPiPVideo() {
        int targetX = videoDetailContent.getX() > contentOriginX ? videoDetailContent.getWidth() : -videoDetailContent.getWidth();
        ViewCompat.animate(videoDetailContent)
                .x(targetX)
                .alpha(0f)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        videoDetailState = DISMISSED;
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                })
                .start();
    }

    @Override
    public void onTap() {
        if (videoDetailState == MINIMIZED) {
            exitPipMode();
        } else if (mediaController != null) {
            onVideoPressed(null);
        }
        LoggerHelper.debugLog(this, "ON TAP DETECTED");
    }

    /**
     * Analytics results are ignored; failures are only logged with the request URL.
     */
    private final Callback<String> analyticsCallback =  new Callback<String>() {
        @Override
        public void success(String s, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {
            LoggerHelper.debugLog(VideoDetailFragment.this, error.getUrl());
            error.printStackTrace();
        }
    };

    /**
     * 0 means not yet captured; setDescription fills it from the view the first time.
     */
    private int originalMaxLines = 0;

    /**
     * Any system bar visibility change re-runs refreshLayout, which is how phones follow
     * fullscreen changes.
     */
    private final View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            refreshLayout();
        }
    };

    /**
     * Binds to either the up-next dialog's sync button or the detail screen's one. Both states
     * arrays follow the same order: idle, queued, downloading, waiting for Wi-Fi, complete.
     * Constructing a Target resets its views to idle.
     */
    private class Target {
        final TextView text;
        final ImageView icon;
        final CircularProgressView downloadProgress;
        final String[] states;

        Target(boolean upNext) {
            if (upNext) {
                RelativeLayout root = upNextDialog.getSyncButton();
                text = root.findViewById(R.id.up_next_sync_text);
                icon = root.findViewById(R.id.up_next_sync_icon);
                downloadProgress = root.findViewById(R.id.up_next_download_progress);
                states = new String[]{"Save Offline", "Queued", "Stop Sync", "Waiting for WiFi", "Remove from Offline"};
            } else {
                text = (TextView) VideoDetailFragment.this.findViewById(R.id.video_detail_sync_text);
                icon = (ImageView) VideoDetailFragment.this.findViewById(R.id.video_detail_sync_icon);
                downloadProgress = (CircularProgressView) VideoDetailFragment.this.findViewById(R.id.video_detail_download_progress);
                states = new String[]{"", "QUEUED", "STOP SYNC", "WIFI", "REMOVE"};
            }
            updateProgress(0, 1, false, false, false);
        }

        /**
         * Complete wins over everything, then queued with the last flag set, then queued with or
         * without progress, then idle. The progress ring shows only while 0 < progress < total:
         * 500 of 1000 queued gives state 2 with the stop icon and a visible ring, and complete
         * gives state 4 with the ring hidden. View changes are posted to the UI thread while
         * attached.
         */
        private boolean updateProgress(long progress, long totalBytes, boolean queued, boolean completed, boolean onWiFi) {
            final String state;
            final float targetAlpha;
            final long progressValue;
            final int iconRes;
            if (completed) {
                progressValue = totalBytes;
                state = states[4];
                iconRes = R.drawable.sync_icon_remove;
            } else if (queued && onWiFi) {
                progressValue = progress;
                state = states[3];
                iconRes = R.drawable.sync_icon_wifi;
            } else if(queued) {
                progressValue = progress;
                if (progress > 0) {
                    state = states[2];
                } else {
                    state = states[1];
                }
                iconRes = R.drawable.sync_icon_stop;
            } else {
                progressValue = 0;
                state = states[0];
                iconRes = R.drawable.ic_download;
            }
            targetAlpha = (progressValue > 0 && progressValue < totalBytes) ? 1f : 0f;
            Activity activity = getActivity();
            if(activity != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress.setMaxProgress(totalBytes);
                        downloadProgress.setProgress(progressValue);
                        text.setText(state);
                        icon.setImageResource(iconRes);
                        ViewCompat.animate(downloadProgress).alpha(targetAlpha).setDuration(ANIMATION_DURATION);
                    }
                });
            }
            return true;
        }
    }
}
