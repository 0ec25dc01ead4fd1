/*
 * Runs the Leanback playback overlay for a list of videos while the hosting
 * PlaybackOverlayActivity owns the player itself. play() asks DBManager to refresh the video, with
 * this fragment as the Retrofit callback. success() then picks a video file by quality preference
 * on a worker thread and posts the file and its URL back to the activity on the main thread.
 * On-screen control buttons and MediaSession transport calls both go through the same methods,
 * which call the activity and then bring the controls row and the session state up to date.
 * mItems, mCurrentItem and mCurrentPlaybackState are shared by the next/prev logic, the Up Next
 * row and the session's available actions. A main-thread Handler polls the position, and at the
 * end of a video it waits for ads before moving on.
 */
package tv.vhx.tv.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.ControlButtonPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRow.ClosedCaptioningAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.FastForwardAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.HighQualityAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.PlayPauseAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.RepeatAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.RewindAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.ShuffleAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.SkipNextAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.SkipPreviousAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.ThumbsDownAction;
import android.support.v17.leanback.widget.PlaybackControlsRow.ThumbsUpAction;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXSubtitle;
import tv.vhx.model.VHXVideo;
import tv.vhx.model.VHXVideoFile;
import tv.vhx.tv.CardViewAdapter;
import tv.vhx.tv.InAppGateActivity;
import tv.vhx.tv.player.PlaybackOverlayActivity.LeanbackPlaybackState;
import tv.vhx.util.ActivityExtraHelper;
import tv.vhx.util.SizeHelper;

/**
 * Implements Callback<VHXVideo> so that play() can pass itself to DBManager.refreshVideoInfo;
 * success and failure below are the two outcomes of that refresh.
 */
public class PlaybackOverlayFragment extends android.support.v17.leanback.app.PlaybackOverlayFragment implements Callback<VHXVideo> {

    private static final String TAG = PlaybackOverlayFragment.class.getSimpleName();

    private static final int UPDATE_PERIOD = 16;     // In milliseconds
    /**
     * Interval returned by getUpdatePeriod for the progress poller, so the seek bar is updated
     * twice a second.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 500;
    private static final int SIMULATED_BUFFERED_TIME = 10 * 1000;

    /**
     * Holds only the VHXVideo entries of the playlist, in playlist order. mCurrentItem indexes
     * this list rather than the raw playlist, so next and prev can never land on a non-video
     * entry.
     */
    private final ArrayList<VHXVideo> mItems = new ArrayList<>();

    /**
     * Backing list for the Up Next row; refreshUpNext clears it and refills it with every item
     * after mCurrentItem.
     */
    private final ArrayList<VHXListItem> upNext = new ArrayList<>();

    /**
     * Main-looper handler that carries the progress poll, the ad-completion poll and the chosen
     * stream URL posted back from the worker thread.
     */
    private Handler mHandler;
    /**
     * Kept separate from mHandler so that removeCallbacksAndMessages(null) cancels only the
     * pending session release and leaves the progress and ad polls alone.
     */
    private Handler sessionReleaseHandler;
    /**
     * Non-null only while a progress poll is scheduled; startProgressAutomation checks it so it
     * never starts a second poller.
     */
    private Runnable mProgressRunnable;

    /**
     * Index into mItems after onCreate succeeds; it stays at the raw "position" extra (default -1)
     * when onCreate falls back to loading by id, and refreshUpNext treats -1 as having no next
     * items.
     */
    private int mCurrentItem;

    /**
     * The video now shown; success() replaces it with the refreshed copy.
     */
    private VHXVideo video;

    private MediaSession mSession;
    private ArrayObjectAdapter mRowsAdapter;
    private ArrayObjectAdapter mPrimaryActionsAdapter;
    private ArrayObjectAdapter mSecondaryActionsAdapter;
    private PlaybackControlsRow mPlaybackControlsRow;
    private PlayPauseAction mPlayPauseAction;
    private RewindAction mRewindAction;
    private FastForwardAction mFastForwardAction;
    private SkipNextAction mSkipNextAction;
    private SkipPreviousAction mSkipPreviousAction;
    /**
     * Holds PlaybackState constants and starts at 0, which is STATE_NONE, so the first
     * playbackStateChanged call switches it to STATE_PLAYING.
     */
    private int mCurrentPlaybackState;
    /**
     * Loading overlay inflated in onCreate, attached to the video frame in onActivityCreated and
     * handed to the activity along with each video path.
     */
    private View spinner;

    private List<VHXSubtitle> subtitles;
    private List<VHXVideoFile> vhxVideoFiles;
    /**
     * True from play() until the URL has been given to the activity; togglePlayback ignores
     * presses during that time.
     */
    private boolean preparingVideo;
    /**
     * The current Up Next row, kept so that refreshUpNext can remove it before adding a new one.
     */
    private ListRow listRow;

    /**
     * Request code for InAppGateActivity; onActivityResult acts only on results that carry it.
     */
    private final int GATE_REQUEST = 1000;

    /**
     * Exclusion flags read by getCorrectVideoFile. In this class only blockStream changes them,
     * and only to true, so an exclusion lasts for the rest of the fragment's life.
     */
    private boolean blockHLS4k = false;
    private boolean blockDash = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is created before the video is resolved, so onDestroy can deactivate it even
        // when onCreate finishes the activity early.
        createMediaSession();
        // Controls stay on screen until playback starts; playbackStateChanged turns fading on when
        // playing and off when paused.
        setFadingEnabled(false);

        // The extra indexes the raw playlist, which may contain non-video entries; it is remapped
        // below.
        mCurrentItem = getActivity().getIntent().getIntExtra("position", -1);

        try{
            List<VHXListItem> playlist = ActivityExtraHelper.getPlaylist();
            // A missing extra gives -1, so get(-1) throws and control passes to the id lookup in
            // the catch; a non-video entry at that index throws ClassCastException the same way.
            video = (VHXVideo) playlist.get(mCurrentItem);

            // Remaps the index to mItems. For example, a playlist [header, A, B] with position 2
            // picks B, builds mItems [A, B], and sets mCurrentItem to 1.
            for (VHXListItem item : playlist) {
                if(item instanceof VHXVideo) {
                    mItems.add((VHXVideo) item);
                }

                // Compares references, so the match is the exact object fetched above.
                if(item == video) {
                    mCurrentItem = mItems.size() -1;
                }
            }
        } catch (Exception e) {
            // Loads the video by id from the local store; without the extra the id passed is 0.
            video = DBManager.get(VHXVideo.class, getActivity().getIntent().getLongExtra("videoId", 0));
        }

        if(video == null) {
            Toast.makeText(getActivity(), "Error opening video details", Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        // Clicking a card in the Up Next row finds the video with the same vhxId in mItems and
        // jumps there. Clicks on anything else, or on a video with no match, do nothing.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if(item instanceof VHXVideo) {
                    VHXVideo video = (VHXVideo) item;
                    for(int i = 0; i < mItems.size(); i++) {
                        if(mItems.get(i).vhxId == video.vhxId) {
                            jumpTo(i, true);
                            break;
                        }
                    }
                }

            }
        });

        mHandler = new Handler(Looper.getMainLooper());
        // Inflated without a parent because the frame it goes into is only looked up in
        // onActivityCreated.
        spinner = getActivity().getLayoutInflater().inflate(R.layout.loading_overlay, null);
        sessionReleaseHandler = new Handler(Looper.getMainLooper());


        setBackgroundType(BG_LIGHT);
        // Only sets up the empty adapter and click handling; the playback and Up Next rows are
        // added later by updatePlaybackRow.
        setUpRows();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onDestroy() {
        if (mSession != null) {
            mSession.setActive(false);
        }
        if (mHandler != null) {
            // Removes any pending ad check so it cannot call next() after the fragment is
            // destroyed.
            mHandler.removeCallbacks(checkAdsCompleted);
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // onCreate has already shown the error and finished the activity.
        if (video == null) {
            return;
        }
        // A paid video needs a logged-in user; otherwise the gate opens and playback waits for
        // onActivityResult.
        if(!video.isFree && !Preferences.with(getActivity()).isLoggedIn()) {
            startActivityForResult(new Intent(getActivity(), InAppGateActivity.class), GATE_REQUEST);
        } else {
            play(video);
        }

        // The spinner is attached only after play() has started the refresh; the activity layout
        // must contain video_frame.
        FrameLayout frame = getActivity().findViewById(R.id.video_frame);
        frame.addView(spinner);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == GATE_REQUEST) {
            // On success the activity records whether the user logged in, and the same video is
            // started again through play().
            if(resultCode == Activity.RESULT_OK) {
                ((PlaybackOverlayActivity) getActivity()).setGotLogged(data.getBooleanExtra("logged", false));
                play(video);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
    }

    public void play(VHXVideo vhxVideo) {
        // Set before the refresh so that control presses are ignored until success() hands over
        // the URL.
        preparingVideo = true;
        // Asynchronous; the result comes back through success or failure on this fragment.
        DBManager.refreshVideoInfo(vhxVideo, this);

        video = vhxVideo;
        // Removes the old controls and Up Next rows at once; updatePlaybackRow adds them again for
        // the new video.
        mRowsAdapter.clear();
    }

    @Override
    public void success(final VHXVideo vhxVideo, final Response response) {
        video = vhxVideo;
        video.store();
        // Subtitles and file list are read back from the store after video.store() has saved the
        // refreshed copy.
        subtitles = DBManager.getSubtitles(video);
        vhxVideoFiles = DBManager.getVideoFiles(video);

        // Takes the user id from the response headers.
        Preferences.with(getActivity()).setUserID(response.getHeaders());

        // File selection and URL lookup run on a worker thread; only the hand-off to the activity
        // is posted back through mHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // With an empty file list, getCorrectVideoFile returns null, so getUrl throws
                    // NullPointerException. That exception has no message and ends in the generic
                    // error branch below.
                    final VHXVideoFile videoFile = getCorrectVideoFile(Preferences.with(getActivity()).getVideoQuality());

                    final String url = videoFile.getUrl(getActivity());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached by the time this runs on the
                            // main thread.
                            if (getActivity() != null) {
                                // A null URL while a stream type is still allowed excludes the
                                // next type and runs the whole refresh again. The first null sets
                                // blockDash, the second sets blockHLS4k, and after that a null URL
                                // is passed to the activity as it is.
                                if (url == null && (!blockHLS4k || !blockDash)) {
                                    blockStream();
                                    play(vhxVideo);
                                } else {
                                    ((PlaybackOverlayActivity) getActivity()).setVideoPath(video, videoFile, url, video != null && Preferences.with(getActivity()).getAdsEnabled() ? video.adUrl : null, spinner);
                                    ((PlaybackOverlayActivity) getActivity()).setPlaybackState(LeanbackPlaybackState.IDLE);
                                    // Cleared only now that the activity has the path, so
                                    // togglePlayback drops any press made before this point.
                                    preparingVideo = false;
                                    ((PlaybackOverlayActivity) getActivity()).playPause(true);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    if (getActivity() != null) {
                        String message = e.getMessage();
                        // A message containing 403 or 404 is treated as missing access, so the
                        // user goes to the gate and onActivityResult restarts play().
                        if (message != null && (message.contains("403") || message.contains("404"))) {
                            startActivityForResult(new Intent(getActivity(), InAppGateActivity.class), GATE_REQUEST);
                        } else {
                            e.printStackTrace();
                            // This branch runs on the worker thread, so the toast is posted to the
                            // main looper; finish() is called at once, without waiting for the
                            // toast.
                            if (Looper.myLooper() == null) Looper.prepare();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Looper.myLooper() == null) Looper.prepare();
                                    Toast.makeText(getActivity(), "Could not load video", Toast.LENGTH_SHORT).show();
                                }
                            });
                            getActivity().finish();
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed refresh closes the player, since no file list is available.
        error.printStackTrace();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Could not load video", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createMediaSession() {
        // The null check means repeat calls keep the first session.
        if (mSession == null) {
            mSession = new MediaSession(getActivity(), "LeanbackSampleApp");
            mSession.setCallback(new MediaSessionCallback());
            // Routes media buttons and transport controls to MediaSessionCallback.
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mSession.setActive(true);
            try {
                // Attaching a controller for this session's token to the activity sends the
                // activity's media key events to this session.
                getActivity().setMediaController(new MediaController(getActivity(),
                        mSession.getSessionToken()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the first non-null argument in the order given, or null when all of them are null.
     */
    private VHXVideoFile firstNotNull(VHXVideoFile...arr) {
        for (VHXVideoFile v : arr) {
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Sorts each file into a slot by its quality label; a later file with the same label replaces
     * an earlier one. Files with any other label are sorted by format and codec instead, and any
     * exception makes the method return null.
     */
    public VHXVideoFile getCorrectVideoFile(int videoQuality) {
        VHXVideoFile r360p = null;
        VHXVideoFile r540p = null;
        VHXVideoFile r720p = null;
        VHXVideoFile r1080p = null;
        VHXVideoFile adaptive = null;
        VHXVideoFile adaptive4k = null;
        VHXVideoFile dash4k = null;
        try {
            VHXVideoFile determinedVideoFile = null;
            // Throws on an empty list, which the catch turns into null; otherwise the first file
            // is the last resort in every order below.
            VHXVideoFile firstFile = vhxVideoFiles.get(0);
            for (VHXVideoFile candidate : vhxVideoFiles) {
                switch (candidate.quality) {
                    case "360p":
                        r360p = candidate;
                        break;
                    case "540p":
                        r540p = candidate;
                        break;
                    case "720p":
                        r720p = candidate;
                        break;
                    case "1080p":
                        r1080p = candidate;
                        break;
                    default:
                        if ("m3u8".equals(candidate.format)) {
                            adaptive = candidate;
                        }
                        // Only h265 streams count as 4K, and only while their stream type has not
                        // been excluded by blockStream.
                        if (!blockHLS4k && "m3u8_4k".equals(candidate.format) && "h265".equals(candidate.codec)) {
                            adaptive4k = candidate;
                        }
                        if (!blockDash && "mpd".equals(candidate.format) && "h265".equals(candidate.codec)) {
                            dash4k = candidate;
                        }
                        break;
                }
            }

            // Devices that SizeHelper rejects for 4K lose both 4K options before the order is
            // applied.
            if (!SizeHelper.accept4K(getActivity())) {
                adaptive4k = null;
                dash4k = null;
            }

            // Each quality setting has its own fallback order; the first file is the last resort
            switch (videoQuality) {
                // Setting 2 with files 360p, 1080p and an m3u8 stream finds no 720p or 540p, so it
                // picks 1080p. dash4k appears only in the order for setting 0, which prefers
                // streams over fixed resolutions.
                case 1:
                    determinedVideoFile = firstNotNull(r1080p, r720p, r540p, r360p, adaptive4k, adaptive, firstFile);
                    break;
                case 2:
                    determinedVideoFile = firstNotNull(r720p, r540p, r1080p, r360p, adaptive4k, adaptive, firstFile);
                    break;
                case 3:
                    determinedVideoFile = firstNotNull(r540p, r720p, r360p, r1080p, adaptive4k, adaptive, firstFile);
                    break;
                case 0:
                    determinedVideoFile = firstNotNull(dash4k, adaptive4k, adaptive, r720p, r540p, r1080p, r360p, firstFile);
                    break;
                default:
                    determinedVideoFile = firstNotNull(r360p, r540p, r720p, r1080p, adaptive4k, adaptive, firstFile);
                    break;
            }
            return determinedVideoFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Excludes DASH first, then HLS 4K on the next call
    public void blockStream() {
        // Once both flags are true, further calls leave them unchanged.
        if (blockDash) {
            blockHLS4k = true;
        } else {
            blockDash = true;
        }
    }

    private void setUpRows() {
        // Maps each row class to its presenter, so the adapter can hold the controls row and the
        // Up Next row together.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        PlaybackControlsRowPresenter playbackControlsRowPresenter = new PlaybackControlsRowPresenter(
                new DescriptionPresenter());
        presenterSelector.addClassPresenter(PlaybackControlsRow.class, playbackControlsRowPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);
        playbackControlsRowPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            public void onActionClicked(Action action) {
                // Dispatch compares ids against the actions built in refreshPlaybackControlsRow,
                // so it assumes that row already exists.
                if (action.getId() == mPlayPauseAction.getId()) {
                    playPausePressed();
                } else if (action.getId() == mSkipNextAction.getId()) {
                    // Next and prev are told whether playback is running at the moment of the
                    // press.
                    next(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);
                } else if (action.getId() == mSkipPreviousAction.getId()) {
                    prev(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);
                } else if (action.getId() == mFastForwardAction.getId()) {
                    fastForward();
                } else if (action.getId() == mRewindAction.getId()) {
                    rewind();
                }
                // Multi-state buttons are redrawn with their current index; toggle-type actions
                // then move on to their next index.
                if (action instanceof PlaybackControlsRow.MultiAction) {
                    notifyChanged(action);

                    if (action instanceof ThumbsUpAction
                            || action instanceof ThumbsDownAction
                            || action instanceof RepeatAction
                            || action instanceof ShuffleAction
                            || action instanceof HighQualityAction
                            || action instanceof ClosedCaptioningAction
                            ) {
                        ((PlaybackControlsRow.MultiAction) action).nextIndex();
                    }
                }
            }
        });
        setAdapter(mRowsAdapter);
    }

    public void playPausePressed() {
        // An index of PLAY means the button is offering play, so playback is paused and this press
        // starts it. tickle() brings back the controls and restarts their fade timer.
        togglePlayback(mPlayPauseAction.getIndex() == PlayPauseAction.PLAY);
        tickle();
    }

    public void fastForward() {
        ((PlaybackOverlayActivity) getActivity()).fastForward();
        // The position is read back after the seek so the bar shows where the player actually is.
        // Before the first video's player exists there is no bar yet.
        int currentTime = ((PlaybackOverlayActivity) getActivity()).getPosition();
        if (mPlaybackControlsRow != null) {
            mPlaybackControlsRow.setCurrentTime(currentTime);
        }

        tickle();
    }

    public void rewind() {
        ((PlaybackOverlayActivity) getActivity()).rewind();
        // Like fastForward, the position is read back after the seek rather than computed.
        int currentTime = ((PlaybackOverlayActivity) getActivity()).getPosition();
        if (mPlaybackControlsRow != null) {
            mPlaybackControlsRow.setCurrentTime(currentTime);
        }

        tickle();
    }

    /**
     * Reached from the session's onSeekTo; the position is in milliseconds.
     */
    private void seekTo(int position) {
        ((PlaybackOverlayActivity) getActivity()).seekTo(position);
        int currentTime = ((PlaybackOverlayActivity) getActivity()).getPosition();
        mPlaybackControlsRow.setCurrentTime(currentTime);

        tickle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void jumpTo(int index, boolean play) {
        // An index outside mItems closes the player. With three videos and mCurrentItem 2, next()
        // asks for index 3 and finishes; prev() from index 0 asks for -1 and also finishes.
        if (index >= 0 && index < mItems.size()) {
            VHXVideo newVideo = mItems.get(index);
            mCurrentItem = index;
            play(newVideo);
            // playbackStateChanged toggles, so setting PLAYING first makes it switch to paused:
            // progress polling stops and the button shows play while the new video loads.
            mCurrentPlaybackState = PlaybackState.STATE_PLAYING;
            playbackStateChanged();
            tickle();
            mRowsAdapter.clear();
            return;
        } else {
            if (mSession != null)
                mSession.setActive(false);
            getActivity().finish();
        }
    }

    /**
     * Set by next() and reset by startProgressAutomation; checkAdsCompleted uses it to skip
     * auto-advance when next() was already called since playback last started.
     */
    private boolean nextCalled = false;
    public void next(boolean play) {
        nextCalled = true;
        jumpTo(mCurrentItem + 1, play);
    }

    public void prev(boolean play) {
        jumpTo(mCurrentItem - 1, play);
    }

    /**
     * Searches the primary adapter, then the secondary one, and redraws the single matching slot;
     * it does nothing when the action is in neither, as happens before the buttons are added.
     */
    private void notifyChanged(Action action) {
        ArrayObjectAdapter adapter = mPrimaryActionsAdapter;
        if (adapter.indexOf(action) >= 0) {
            adapter.notifyArrayItemRangeChanged(adapter.indexOf(action), 1);
            return;
        }
        adapter = mSecondaryActionsAdapter;
        if (adapter.indexOf(action) >= 0) {
            adapter.notifyArrayItemRangeChanged(adapter.indexOf(action), 1);
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void playbackStateChanged() {
        // Toggles on the stored state rather than on the player: anything other than PLAYING,
        // including STATE_NONE, becomes PLAYING, and PLAYING becomes PAUSED.
        if (mCurrentPlaybackState != PlaybackState.STATE_PLAYING) {
            mCurrentPlaybackState = PlaybackState.STATE_PLAYING;
            startProgressAutomation();
            // Controls fade out only while a video is playing.
            setFadingEnabled(true);
            mPlayPauseAction.setIndex(PlayPauseAction.PAUSE);
            mPlayPauseAction.setIcon(mPlayPauseAction.getDrawable(PlayPauseAction.PAUSE));
            notifyChanged(mPlayPauseAction);

            if (mSession != null && mSession.isActive() == false) {
                mSession.setActive(true);
            }

            // Resuming cancels any pending session release from an earlier pause.
            sessionReleaseHandler.removeCallbacksAndMessages(null);
        } else if(mCurrentPlaybackState != PlaybackState.STATE_PAUSED) {
            mCurrentPlaybackState = PlaybackState.STATE_PAUSED;
            stopProgressAutomation();
            setFadingEnabled(false);
            mPlayPauseAction.setIndex(PlayPauseAction.PLAY);
            mPlayPauseAction.setIcon(mPlayPauseAction.getDrawable(PlayPauseAction.PLAY));
            notifyChanged(mPlayPauseAction);

            // Release the media session after 30 minutes of pause
            sessionReleaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mSession != null && mSession.isActive()) {
                        mSession.setActive(false);
                    }
                }
            }, 1800000);
        }

        // The session state is published after the field has changed, so it reports the new state
        // and its matching actions.
        updatePlaybackState();

        int currentTime = ((PlaybackOverlayActivity) getActivity()).getPosition();
        mPlaybackControlsRow.setCurrentTime(currentTime);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updatePlaybackState() {
        // The position comes from the activity's player, in milliseconds.
        long position = ((PlaybackOverlayActivity) getActivity()).getPosition();
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder().setActions(getAvailableActions());
        stateBuilder.setState(mCurrentPlaybackState, position, 1.0f);
        if (mSession != null) {
            mSession.setPlaybackState(stateBuilder.build());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private long getAvailableActions() {
        // These three are always offered; the rest depend on the list and the state.
        long actions = PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackState.ACTION_PLAY_FROM_SEARCH;
        // With no videos, only the base actions are offered.
        if (mItems == null || mItems.isEmpty()) {
            return actions;
        }
        if (mCurrentPlaybackState == PlaybackState.STATE_PLAYING) {
            actions |= PlaybackState.ACTION_PAUSE;
        } else {
            actions |= PlaybackState.ACTION_PLAY;
        }
        // For example, three videos with mCurrentItem 0 while playing add PAUSE and SKIP_TO_NEXT
        // but not SKIP_TO_PREVIOUS.
        if (mCurrentItem > 0) {
            actions |= PlaybackState.ACTION_SKIP_TO_PREVIOUS;
        }
        if (mCurrentItem < mItems.size() - 1) {
            actions |= PlaybackState.ACTION_SKIP_TO_NEXT;
        }
        return actions;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateMetadata(VHXVideo video) {
        if (mSession != null) {
            final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, video.name);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE,
                    video.description);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI,
                    video.getListThumbnail());
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, video.name);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, "video.name");

            // The metadata reaches the session only in these callbacks, with the artwork when the
            // thumbnail loads and without it when loading fails.
            Picasso.with(getActivity())
                    .load(video.getListThumbnail())
                    .into(new Target() {
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            mSession.setMetadata(metadataBuilder.build());
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
                            mSession.setMetadata(metadataBuilder.build());
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
            updatePlaybackState();

            // Rewrites the activity's own intent with the current position and video id, so that
            // opening the session brings the user back to this video.
            Intent intent = getActivity().getIntent();
            intent.putExtra("position", mCurrentItem);
            intent.putExtra("videoId", video.vhxId);
            // Together these flags reuse the running activity instance instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent that has
            // request code 99.
            PendingIntent sessionActivity = PendingIntent.getActivity(getActivity(), 99,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mSession.setSessionActivity(sessionActivity);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {
            // Acts only when paused, so a play request while already playing does nothing; onPause
            // mirrors this.
            if (mPlayPauseAction.getIndex() == PlayPauseAction.PLAY) {
                playPausePressed();
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Intent intent = getActivity().getIntent();
            // The media id must be a decimal video id, or parseLong throws NumberFormatException.
            intent.putExtra("videoId", Long.parseLong(mediaId));
            // A position of -1 makes the new instance's onCreate fail on get(-1) and load the
            // video by this id.
            intent.putExtra("position", -1);
            // Without the flags updateMetadata added, a new instance opens instead of this one.
            intent.removeFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }

        @Override
        public void onPause() {
            if (mPlayPauseAction.getIndex() == PlayPauseAction.PAUSE) {
                playPausePressed();
            }
        }

        @Override
        public void onSkipToNext() {
            next(true);
        }

        @Override
        public void onSkipToPrevious() {
            prev(true);
        }

        @Override
        public void onFastForward() {
            PlaybackOverlayFragment.this.fastForward();
        }

        @Override
        public void onRewind() {
            PlaybackOverlayFragment.this.rewind();
        }

        @Override
        public void onSeekTo(long position) {
            // Positions above Integer.MAX_VALUE milliseconds wrap when cast to int.
            seekTo((int) position);
        }
    }

    // Waits until all ads have finished before moving on to the next video
    private Runnable checkAdsCompleted = new Runnable() {
        @Override
        public void run() {
            // Polls once a second while the activity reports ads that have not finished.
            if (!((PlaybackOverlayActivity) getActivity()).isAllAdsCompleted()) {
                mHandler.postDelayed(checkAdsCompleted, 1000);
            } else if(!nextCalled) {
                next(true);
            }
        }
    };

    private void togglePlayback(boolean play) {
        // Presses are dropped while a video is being prepared.
        if (preparingVideo) return;
        if (play) {
            ((PlaybackOverlayActivity) getActivity()).playPause(true);
        } else {
            ((PlaybackOverlayActivity) getActivity()).playPause(false);
        }

        // Brings the button, the progress polling and the session state in line with the new
        // state.
        playbackStateChanged();
    }

    private int getUpdatePeriod() {
        return DEFAULT_UPDATE_PERIOD;
    }

    private void startProgressAutomation() {
        // A new playback run re-enables the auto-advance in checkAdsCompleted.
        nextCalled = false;
        // A poller that already exists is left running; stopProgressAutomation must null it before
        // a new one can start.
        if (mProgressRunnable == null) {
            mProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        int updatePeriod = getUpdatePeriod();
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        int currentTime = ((PlaybackOverlayActivity) activity).getPosition();
                        // updatePlaybackRow sets the total time from the video's duration.
                        int totalTime = mPlaybackControlsRow.getTotalTime();
                        mPlaybackControlsRow.setCurrentTime(currentTime);

                        // totalTime > 0 stops the end check from firing before the duration is
                        // known. For a 120 s video the total is 120000 ms; once the position
                        // reaches that, polling stops, the bar resets and the ad check is
                        // scheduled 3 s later.
                        if (totalTime > 0 && totalTime <= currentTime) {
                            mPlaybackControlsRow.setCurrentTime(0);
                            stopProgressAutomation();
                            mHandler.postDelayed(checkAdsCompleted, 3000);
                        } else {
                            mHandler.postDelayed(this, updatePeriod);

                        }
                    }catch(Exception e) {e.printStackTrace();}
                }
            };
            mHandler.postDelayed(mProgressRunnable, getUpdatePeriod());
        }
    }

    private void stopProgressAutomation() {
        // Nulling the runnable lets the next startProgressAutomation call build and schedule a
        // fresh one.
        if (mHandler != null && mProgressRunnable != null) {
            mHandler.removeCallbacks(mProgressRunnable);
            mProgressRunnable = null;
        }
    }

    private void refreshPlaybackControlsRow() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        if (mPlaybackControlsRow != null) {
            // A row that already shows the same video is kept, with its actions and their state.
            if (((VHXVideo) mPlaybackControlsRow.getItem()).vhxId == video.vhxId) {
                return;
            }
            mRowsAdapter.remove(mPlaybackControlsRow);
        }

        // Session metadata is updated only when a new row is built, so it always matches the video
        // the row shows.
        updateMetadata(video);

        mPlaybackControlsRow = new PlaybackControlsRow(video);
        mRowsAdapter.add(mPlaybackControlsRow);

        ControlButtonPresenterSelector presenterSelector = new ControlButtonPresenterSelector();
        mPrimaryActionsAdapter = new ArrayObjectAdapter(presenterSelector);
        mSecondaryActionsAdapter = new ArrayObjectAdapter(presenterSelector);
        mPlaybackControlsRow.setPrimaryActionsAdapter(mPrimaryActionsAdapter);

        mSkipPreviousAction = new SkipPreviousAction(activity);
        mRewindAction = new RewindAction(activity);
        mPlayPauseAction = new PlayPauseAction(activity);
        mFastForwardAction = new FastForwardAction(activity);
        mSkipNextAction = new SkipNextAction(activity);

        // Runs after the actions exist because it sets the play/pause icon; the buttons are not
        // yet in the adapter, so its notifyChanged call does nothing.
        playbackStateChanged();

        // The order of adding is the order on screen: previous, rewind, play/pause, fast-forward,
        // next.
        mPrimaryActionsAdapter.add(mSkipPreviousAction);
        mPrimaryActionsAdapter.add(mRewindAction);
        mPrimaryActionsAdapter.add(mPlayPauseAction);
        mPrimaryActionsAdapter.add(mFastForwardAction);
        mPrimaryActionsAdapter.add(mSkipNextAction);
    }

    private void refreshUpNext() {
        if(listRow != null) {
            mRowsAdapter.remove(listRow);
        }

        // No row is added when the index is unknown or the video is the last one. With three
        // videos and mCurrentItem 1, the row holds only the third.
        if(mCurrentItem == -1 || mItems.size() <= mCurrentItem + 1) {
            return;
        }

        CardViewAdapter listRowAdapter = new CardViewAdapter();
        upNext.clear();
        for(int i = mCurrentItem + 1; i < mItems.size(); i++) {
            upNext.add(mItems.get(i));
        }

        listRowAdapter.setListItems(upNext);
        HeaderItem header = new HeaderItem(0, "Up Next");
        listRow = new ListRow(header, listRowAdapter);

        mRowsAdapter.add(listRow);

    }

    public void updatePlaybackRow() {
        // Rebuilds the controls row only if the video has changed; the checks below cover the case
        // where the activity is gone and no row exists yet.
        refreshPlaybackControlsRow();

        if(mPlaybackControlsRow == null || mPlaybackControlsRow.getItem() == null) {
            return;
        }

        refreshUpNext();

        // Redraws the first row, the controls row, so it shows the new video.
        mRowsAdapter.notifyArrayItemRangeChanged(0, 1);

        // The cast applies to duration_seconds alone, and the product converts seconds to
        // milliseconds, so 95 s gives 95000.
        mPlaybackControlsRow.setTotalTime((int) video.duration_seconds * 1000);
        mPlaybackControlsRow.setCurrentTime(0);
        mPlaybackControlsRow.setBufferedProgress(0);
    }
}
