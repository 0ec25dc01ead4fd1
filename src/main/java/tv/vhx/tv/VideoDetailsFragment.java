/*
 * Shows a TV details screen for one video: an overview row with thumbnail, description and action
 * buttons, then an "Up Next" row of the playlist items that follow it. The video comes from the
 * shared playlist at the intent's "position", or else from the database by "videoId". onCreate
 * builds the presenters and the empty adapter, and the rows are filled by a delayed runnable once
 * the activity exists. Actions live in a sparse adapter keyed by slot: Play opens the player for a
 * result, the watchlist slot toggles through WatchlistManager, and Read More expands a truncated
 * description. Picasso loads the thumbnail into the row and a blurred copy into the window
 * background.
 */
package tv.vhx.tv;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.app.DetailsFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.SparseArrayObjectAdapter;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.tv.player.PlaybackOverlayActivity;
import tv.vhx.tv.presenter.CustomDetailsOverviewRowPresenter;
import tv.vhx.tv.presenter.DetailsDescriptionPresenter;
import tv.vhx.util.ActivityExtraHelper;
import tv.vhx.util.ImageHelper;
import tv.vhx.watchlist.WatchlistManager;

public class VideoDetailsFragment extends DetailsFragment {
    private static final int RELATED_VIDEO_LOADER = 1;
    private int mGlobalSearchVideoId = 2;
    /**
     * Action ids double as keys in actionsAdapter. Play and Read More are stored under their own
     * id, but the watchlist button always sits under key ACTION_WATCHLIST and carries id
     * ACTION_ADD_WATCHLIST or ACTION_RM_WATCHLIST, so at most one of those two shows.
     */
    private static final int ACTION_PLAY = 1;
    private static final int ACTION_WATCHLIST = 2;
    private static final int ACTION_ADD_WATCHLIST = 3;
    private static final int ACTION_RM_WATCHLIST = 4;
    private static final int ACTION_READ_MORE = 5;

    /**
     * Request code for the player activity, matched in onActivityResult.
     */
    private static final int PLAYBACK = 100;

    /**
     * Sentinel id that makes removeNotification skip the cancel.
     */
    private static final int NO_NOTIFICATION = -1;

    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    // Picasso holds a Target only weakly, so the ones of the loads in flight are kept here.
    private Target imageTarget;
    private Target backgroundTarget;
    private Handler mHandler;
    private ClassPresenterSelector mPresenterSelector;
    private ArrayObjectAdapter mAdapter;
    private FullWidthDetailsOverviewSharedElementHelper mHelper;
    private CardViewAdapter mUpNextAdapter;
    private VHXVideo mSelectedVideo;
    private SparseArrayObjectAdapter actionsAdapter;
    /**
     * Login state captured in onCreate and at each onPause, so onResume can tell whether the user
     * logged in or out on another screen.
     */
    private boolean wasLoggedIn;
    /**
     * Index of the selected video in the shared playlist, or -1 when the screen was opened by id.
     * It is forwarded to the player and marks where Up Next starts.
     */
    private int position;
    /**
     * Filled by setupUpNext, which appends to it, and read by setupDetailsOverviewRow.
     */
    private final ArrayList<VHXListItem> upNext = new ArrayList<>();
    /**
     * The overview row. It stays null until the delayed setup runs, and onActivityResult reloads
     * its image.
     */
    private DetailsOverviewRow row;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wasLoggedIn = Preferences.with(getActivity()).isLoggedIn();

        mHandler = new Handler();

        actionsAdapter = new SparseArrayObjectAdapter();

        mUpNextAdapter = new CardViewAdapter();

        // Defaults to -1 when the extra is absent, which selects the database lookup below.
        position = getActivity().getIntent().getIntExtra("position", -1);

        List<VHXListItem> playlist = ActivityExtraHelper.getPlaylist();
        // Example: with a 5-item playlist, position 2 picks the third item, while position 5 or -1
        // falls back to the id lookup. The cast expects the playlist entry to be a VHXVideo.
        if (position != -1 && playlist.size() > position) {
            mSelectedVideo = (VHXVideo) playlist.get(position);
        } else {
            // The id defaults to 0 when the extra is missing. If this lookup yields null, the
            // delayed setup builds no rows.
            mSelectedVideo = DBManager.get(VHXVideo.class, getActivity().getIntent().getLongExtra("videoId", 0));
        }

        // Holds the entrance animation until startEntranceTransition, which
        // setupDetailsOverviewRow posts 500 ms after adding the rows.
        prepareEntranceTransition();
        // Must run here, before the delayed setup, because it creates mAdapter, which
        // setupDetailsOverviewRow adds rows to.
        setupAdapter();

        // Handles clicks on the Up Next cards through ItemViewClickedListener.
        setOnItemViewClickedListener(new ItemViewClickedListener(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The rows are built 100 ms after the activity is created. setupUpNext must run
        // before setupDetailsOverviewRow, because the latter reads upNext to decide whether to add
        // the Up Next row. With no selected video, no rows are built and startEntranceTransition
        // is never called.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSelectedVideo != null) {
                    prepareBackgroundManager();
                    setupUpNext();
                    setupDetailsOverviewRow();
                }
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the player's result is handled here. When it reports "logged", the thumbnail is
        // loaded again for the same row.
        if (requestCode == PLAYBACK) {
            if (data != null) {
                boolean gotLogged = data.getBooleanExtra("logged", false);
                if (gotLogged) {
                    updateImage(row, mSelectedVideo.getListThumbnail(getActivity()));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cancels the given notification unless the id is NO_NOTIFICATION.
     */
    private void removeNotification(int notificationId) {
        if (notificationId != NO_NOTIFICATION) {
            NotificationManager notificationManager = (NotificationManager) getActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login change since the last pause makes the Up Next cards redraw.
        if (wasLoggedIn != Preferences.with(getActivity()).isLoggedIn()) {
            mUpNextAdapter.notifyChanges();
        }

        if (mSelectedVideo != null) {
            updateBackground(mSelectedVideo.getListThumbnail(getActivity()));
        }

        // Watchlist membership or login may have changed while another screen was on top, so the
        // button is recomputed on every resume.
        updateWatchlistAction();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refresh the snapshot so the next onResume compares against the state at leaving.
        wasLoggedIn = Preferences.with(getActivity()).isLoggedIn();
    }

    @Override
    public void onStop() {
        // mBackgroundManager stays null until the delayed setup has run, so a stop before then
        // skips the release.
        if (mBackgroundManager != null) {
            mBackgroundManager.release();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The delayed setup and the read-more poll are posted on mHandler, so neither runs once the
        // screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Attaches the leanback background to this activity's window so updateBackground can draw into
     * it, and reads the display metrics.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        if (mBackgroundManager != null) {
            mBackgroundManager.attach(getActivity().getWindow());
        }

        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * Builds the presenter selector, which maps DetailsOverviewRow to the custom overview
     * presenter and ListRow to a plain ListRowPresenter. It also installs the adapter, which stays
     * empty until the delayed setup adds rows.
     */
    private void setupAdapter() {
        CustomDetailsOverviewRowPresenter detailsPresenter =
                new CustomDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(), new MovieDetailsOverviewLogoPresenter(), true);
        detailsPresenter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
        detailsPresenter.setActionsBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
        // The overview opens in its half-height state.
        detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);

        mHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // Links the overview to the shared element named "hero" for the enter transition.
        mHelper.setSharedElementEnterTransition(getActivity(), "hero");
        detailsPresenter.setListener(mHelper);
        detailsPresenter.setParticipatingEntranceTransition(false);

        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Dispatch is by Action id, not by adapter key, so the watchlist slot runs add or
                // remove depending on which Action it currently holds.
                if (action.getId() == ACTION_ADD_WATCHLIST) {
                    // On success the button is swapped and position 1 is redrawn: keys sort 1, 2,
                    // 5, so with Play present the watchlist slot is at index 1. Failure toasts are
                    // posted through mHandler, which was created on the main thread in onCreate.
                    WatchlistManager.instance().addToWatchlist(getActivity(), mSelectedVideo, new WatchlistManager.WatchListManagerActionCallback() {
                        @Override
                        public void finish(boolean success) {
                            if (success) {
                                updateWatchlistAction();
                                actionsAdapter.notifyArrayItemRangeChanged(1, 1);
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.watchlist_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } else if (action.getId() == ACTION_RM_WATCHLIST) {
                    // Mirrors the add branch for removal, with the same refresh of position 1 and
                    // the same failure toast.
                    WatchlistManager.instance().removeFromWatchlist(getActivity(), mSelectedVideo, new WatchlistManager.WatchListManagerActionCallback() {
                        @Override
                        public void finish(boolean success) {
                            if (success) {
                                updateWatchlistAction();
                                actionsAdapter.notifyArrayItemRangeChanged(1, 1);
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.watchlist_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } else if (action.getId() == ACTION_PLAY) {
                    // Opens the player on this video in fullscreen with autoplay. It passes the
                    // playlist position and waits for a PLAYBACK result.
                    Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
                    intent.putExtra("videoId", mSelectedVideo.vhxId);
                    intent.putExtra("position", position);
                    intent.putExtra("autoPlay", true);
                    intent.putExtra("fullscreen", true);

                    startActivityForResult(intent, PLAYBACK);
                } else if (action.getId() == ACTION_READ_MORE) {
                    // Raises the description limit to 30 lines and makes the body focusable so it
                    // can take focus. The Read More action is then removed, since it has done its
                    // job.
                    TextView body = getActivity().findViewById(R.id.lb_details_description_body);
                    body.setMaxLines(30);
                    body.setFocusable(true);
                    body.requestFocus();
                    showReadMore(false);
                } else {
                    // Any other id only shows the action as text.
                    Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPresenterSelector = new ClassPresenterSelector();

        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mAdapter = new ArrayObjectAdapter(mPresenterSelector);
        setAdapter(mAdapter);
    }

    private void setupDetailsOverviewRow() {
        row = new DetailsOverviewRow(mSelectedVideo);

        // The row first gets a dark grey placeholder from updateImage, then the loaded bitmap when
        // it arrives.
        updateImage(row, mSelectedVideo.getListThumbnail(getActivity()));
        updateBackground(mSelectedVideo.getListThumbnail(getActivity()));

        // Play takes key 1, so it sorts first among the actions.
        actionsAdapter.set(ACTION_PLAY, new Action(ACTION_PLAY, getResources().getString(R.string.action_play)));

        // Fills the watchlist slot before the adapter is attached to the row.
        updateWatchlistAction();

        row.setActionsAdapter(actionsAdapter);

        mAdapter.add(row);

        // The Up Next row is added only when setupUpNext found items after the selected one.
        if (!upNext.isEmpty()) {
            mUpNextAdapter.setListItems(upNext);
            mAdapter.add(new ListRow(new HeaderItem(0, "Up Next"), mUpNextAdapter));
        }

        // Starts the entrance transition held by prepareEntranceTransition, 500 ms after the rows
        // are in place.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceTransition();
            }
        }, 500);

        // Without a description there is nothing to truncate, so no Read More check is scheduled.
        if (mSelectedVideo.description != null && mSelectedVideo.description.length() > 0) {
            // Poll until the description is laid out, then offer "Read More" if it is truncated
            final Runnable readMoreCheck = new Runnable() {
                @Override
                public void run() {
                    TextView body = getActivity().findViewById(R.id.lb_details_description_body);
                    if (body != null && body.getText().length() > 0 && body.getLayout() != null) {
                        int lines = body.getLineCount();
                        int max = body.getMaxLines();
                        // The ellipsis count of the last visible line catches text that fits the
                        // line limit but was cut off within it.
                        int ellipsisCount = body.getLayout().getEllipsisCount(lines - 1);

                        // Example: 5 lines with a max of 3 is truncated. So are 3 lines with a max
                        // of 3 when the last line has 12 ellipsized characters.
                        boolean truncated = (lines > max || ellipsisCount > 0);
                        showReadMore(truncated);
                    } else {
                        // Retries every 200 ms, with no limit, until the description view exists,
                        // has text and is laid out.
                        mHandler.postDelayed(this, 200L);
                    }
                }
            };
            mHandler.post(readMoreCheck);
        }
    }

    /**
     * Three states: logged out removes the watchlist slot, and logged in shows "Add" or "Remove"
     * depending on whether the video is on the watchlist. Each call replaces the Action held under
     * ACTION_WATCHLIST.
     */
    private void updateWatchlistAction() {
        if (!Preferences.with(getActivity()).isLoggedIn()) {
            actionsAdapter.clear(ACTION_WATCHLIST);
        } else if (!WatchlistManager.instance().isOnWatchlist(mSelectedVideo)) {
            actionsAdapter.set(ACTION_WATCHLIST, new Action(ACTION_ADD_WATCHLIST, "Add to My List"));
        } else {
            actionsAdapter.set(ACTION_WATCHLIST, new Action(ACTION_RM_WATCHLIST, "Remove from My List"));
        }
    }

    /**
     * Adds or removes the Read More action under its own key, so it sorts after Play and the
     * watchlist button.
     */
    private void showReadMore(boolean show) {
        if (show){
            actionsAdapter.set(ACTION_READ_MORE, new Action(ACTION_READ_MORE, "Read More"));
        } else {
            actionsAdapter.clear(ACTION_READ_MORE);
        }
    }

    /**
     * Copies the playlist items after the selected one into upNext. Example: with 5 items and
     * position 2, items 3 and 4 are added, and with position -1 nothing is added.
     */
    private void setupUpNext() {
        if (position >= 0) {
            List<VHXListItem> playlist = ActivityExtraHelper.getPlaylist();
            for (int i = position + 1; i < playlist.size(); i++) {
                upNext.add(playlist.get(i));
            }
        }
    }

    /**
     * Gives the shared click handling no parent collection and the Up Next adapter's items as the
     * list, whatever row was clicked.
     */
    private final class ItemViewClickedListener extends DefaultItemViewClickedListener {

        public ItemViewClickedListener(Context context) {
            super(context);
        }

        @Override
        public VHXCollection getParent(long rowId) {
            return null;
        }

        @Override
        public ArrayList<VHXListItem> getListItems(long rowId) {
            return mUpNextAdapter.getListItems();
        }
    }

    /**
     * Shows the thumbnail as the overview logo at the fixed size from detail_thumb_width and
     * detail_thumb_height, center-cropped to fill it.
     */
    static class MovieDetailsOverviewLogoPresenter extends DetailsOverviewLogoPresenter {

        /**
         * Makes the inherited parent presenter and parent view holder reachable from
         * onBindViewHolder.
         */
        static class ViewHolder extends DetailsOverviewLogoPresenter.ViewHolder {
            public ViewHolder(View view) {
                super(view);
            }

            @Override
            public FullWidthDetailsOverviewRowPresenter getParentPresenter() {
                return mParentPresenter;
            }

            @Override
            public FullWidthDetailsOverviewRowPresenter.ViewHolder getParentViewHolder() {
                return mParentViewHolder;
            }
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false);

            Resources res = parent.getResources();
            int width = res.getDimensionPixelSize(R.dimen.detail_thumb_width);
            int height = res.getDimensionPixelSize(R.dimen.detail_thumb_height);
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return new MovieDetailsOverviewLogoPresenter.ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            DetailsOverviewRow row = (DetailsOverviewRow) item;
            ImageView imageView = (ImageView) viewHolder.view;
            imageView.setImageDrawable(row.getImageDrawable());
            // The parent presenter is told the logo is bound only when isBoundToImage accepts it
            // for this row. Only then does the overview lay out around the image.
            if (isBoundToImage((MovieDetailsOverviewLogoPresenter.ViewHolder) viewHolder, row)) {
                MovieDetailsOverviewLogoPresenter.ViewHolder vh = (MovieDetailsOverviewLogoPresenter.ViewHolder) viewHolder;
                vh.getParentPresenter().notifyOnBindLogo(vh.getParentViewHolder());
            }
        }

    }

    /**
     * Shows a dark grey placeholder, then loads the URL into the row. Storing the Target in
     * imageTarget keeps it reachable while the load runs, and a later call replaces it. The
     * getActivity checks stop a finished load from touching resources after the fragment has
     * detached.
     */
    private void updateImage(final DetailsOverviewRow row, String url) {

        row.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        Picasso.with(getActivity()).load(url).into(imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (getActivity() != null) {
                    row.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (getActivity() != null) {
                    row.setImageDrawable(new ColorDrawable(Color.DKGRAY));
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Loads the URL, passes the bitmap through ImageHelper.fastBlur with 15, and sets it as the
     * window background. A failure sets dark grey instead. Either result is dropped when the
     * fragment has detached or the background manager is missing or not attached, as before the
     * delayed setup.
     */
    private void updateBackground(String url) {
        Picasso.with(getActivity()).load(url).into(backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (getActivity() != null && mBackgroundManager != null && mBackgroundManager.isAttached()) {
                    mBackgroundManager.setDrawable(new BitmapDrawable(getResources(), ImageHelper.fastBlur(bitmap, 15)));
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (getActivity() != null && mBackgroundManager != null && mBackgroundManager.isAttached()) {
                    mBackgroundManager.setDrawable(new ColorDrawable(Color.DKGRAY));
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }
}
