/*
 * Builds an Android TV details screen for one collection: an overview row with image, description
 * and watch actions, followed by one card row per season, or a single "Videos" row when the
 * collection holds videos directly. onCreate resolves the collection from a search deep link or
 * the intent's "collectionId" extra and sets up the presenters; onActivityCreated then runs, 100
 * ms later, the rest of the setup: the overview row, the sub-collection request, the image loads
 * and the resume lookup. Card rows are registered in rowAdapters (and seasons in collections) at
 * the same index as their ListRow id, which is how SeasonReceiver fills a row and how
 * ItemViewClickedListener maps a click back to its items and parent. Failed requests replace the
 * fragment with an error screen.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListHolder;
import tv.vhx.api.ListReceiver;
import tv.vhx.api.RestClient;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.tv.player.PlaybackOverlayActivity;
import tv.vhx.tv.presenter.CustomDetailsOverviewRowPresenter;
import tv.vhx.tv.presenter.DetailsDescriptionPresenter;
import tv.vhx.util.ActivityExtraHelper;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.ToastHelper;

public class CollectionDetailsFragment extends DetailsFragment {
    /**
     * Action ids double as keys in the sparse actions adapter, which keeps its items sorted by
     * key, so a watch action always sits before Read More.
     */
    private static final int ACTION_CONTINUE_WATCHING = 1;
    private static final int ACTION_START_WATCHING = 2;
    private static final int ACTION_TRAILER = 3;
    private static final int ACTION_READ_MORE = 4;
    /**
     * Sentinel for removeNotification: with this id nothing is cancelled.
     */
    private static final int NO_NOTIFICATION = -1;
    private ClassPresenterSelector mPresenterSelector;
    private ArrayObjectAdapter mAdapter;
    private FullWidthDetailsOverviewSharedElementHelper mHelper;

    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    // Picasso holds a Target only weakly, so the ones of the loads in flight are kept here.
    private Target imageTarget;
    private Target backgroundTarget;
    private DetailsOverviewRow row;
    private VHXCollection mainCollection;
    /**
     * One card adapter per season row; index i belongs to the ListRow with id i.
     */
    private ArrayList<CardViewAdapter> rowAdapters;
    /**
     * Season collections in step with rowAdapters; stays empty for the single "Videos" row, so
     * lookups fall back to mainCollection.
     */
    private ArrayList<VHXCollection> collections;
    /**
     * Read from an integer resource and passed to every sub-collection load.
     */
    private long productId;



    /**
     * Video to resume; 0 until a non-empty watching reply arrives, and it remains 0 otherwise.
     */
    private long continueWatchingId;
    private SparseArrayObjectAdapter actionsAdapter;
    /**
     * Login state snapshot taken in onCreate and onPause; onResume compares against it to detect a
     * login change made while the screen was away.
     */
    private boolean wasLoggedIn;
    // The delayed setup, the watching reply and the read-more poll run on it; onDestroy drops what
    // is still queued.
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wasLoggedIn = Preferences.with(getActivity()).isLoggedIn();

        rowAdapters = new ArrayList<>();
        collections = new ArrayList<>();

        productId = getResources().getInteger(R.integer.svod_id);

        // On a matching deep link hasGlobalSearchIntent sets mainCollection itself; otherwise the
        // id comes from the extra, defaulting to 0.
        if (hasGlobalSearchIntent()){
            LoggerHelper.debugLog(this, "global search");
        }
        else {
            mainCollection = DBManager.get(VHXCollection.class, getActivity().getIntent().getLongExtra("collectionId", 0));
        }

        // Paired with startEntranceTransition in setupDetailsOverviewRow, which only runs after
        // the delayed setup.
        prepareEntranceTransition();

        setupAdapter();
        setOnItemViewClickedListener(new ItemViewClickedListener(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row so presenters pick up the changed login state.
        if (wasLoggedIn != Preferences.with(getActivity()).isLoggedIn()){
            mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
        }

        if (mainCollection != null){
            // The background callback only draws while the background manager is attached, so this
            // reload has no effect before the delayed setup attaches it.
            updateBackground(mainCollection.getListThumbnail(getActivity()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasLoggedIn = Preferences.with(getActivity()).isLoggedIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PLAYBACK is only used by Continue Watching; super is skipped for it. Both images are
        // reloaded when the player reports a login through the "logged" extra.
        if (requestCode == PLAYBACK) {
            boolean gotLogged = data != null && data.getBooleanExtra("logged", false);
            if (gotLogged){
                updateImage(row, mainCollection.getListThumbnail(getActivity()));
                updateBackground(mainCollection.getListThumbnail(getActivity()));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final int PLAYBACK = 100;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delayed setup needs mainCollection to be non-null; every call below dereferences it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupDetailsOverviewRow();

                // Handles page 1 of the collection's children. Database results and empty lists
                // are ignored, so rows are built only from a network reply.
                ListReceiver seasonsReceiver = new ListReceiver<VHXListItem>() {
                    @Override
                    public Context getContext() {
                        return getActivity();
                    }

                    @Override
                    public void setElements(final List<VHXListItem> elements, boolean fromDatabase) {
                        if (fromDatabase || elements.isEmpty()) return;

                        // The type of the first child decides the layout: a video means the
                        // collection has no seasons, so all children go into one row.
                        if (elements.get(0) instanceof VHXVideo) {
                            // single season, no tabs.
                            final HeaderItem header = new HeaderItem(0, "Videos");
                            final CardViewAdapter adapter = new CardViewAdapter();
                            rowAdapters.add(adapter);
                            // Only the ListRow insertion is posted to the main looper; the adapter
                            // is registered in rowAdapters right away, so SeasonReceiver(0) below
                            // can already find index 0.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.add(new ListRow(0, header, adapter));
                                }
                            });

                            // fromDatabase is false here, so the receiver passes its guard and
                            // fills adapter 0 with these same videos.
                            new SeasonReceiver(0).setElements(elements, fromDatabase);
                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            // For each season i, the header id, the adapter index and the
                            // collections index are all i. Example: three seasons give rows 0, 1
                            // and 2, each backed by rowAdapters[i] and collections[i].
                            for (int i = 0; i < elements.size(); i++){
                                final HeaderItem header = new HeaderItem(i, elements.get(i).name);
                                final CardViewAdapter adapter = new CardViewAdapter();
                                rowAdapters.add(adapter);
                                // Assumes every child is a VHXCollection once the first one is not
                                // a video; a mixed list would throw here.
                                collections.add((VHXCollection) elements.get(i));
                                final int rowIndex = i;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.add(new ListRow(rowIndex, header, adapter));
                                    }
                                });

                                //delay calling the receiver
                                final int seasonIndex = i;
                                // Every season's first page is requested 200 ms after this loop,
                                // all with the same delay rather than staggered.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBManager.loadSubCollections(new SeasonReceiver(seasonIndex), productId, (VHXCollection)elements.get(seasonIndex), 1);
                                    }
                                }, 200);
                            }
                        }
                    }

                    @Override
                    public void addElements(List elements) {

                    }

                    @Override
                    public void onError(RetrofitError error, int page) {
                        ToastHelper.debugToast(getActivity(), "Error: " + error.getMessage());
                        showError();
                    }
                };

                // A positive vhxId selects the sub-collection load. Otherwise the browse path is
                // hmURI with the base URL and one separator character removed: with a 20-character
                // base URL, the path starts at index 21. hmURI must therefore start with the base
                // URL plus one more character.
                if (mainCollection.vhxId > 0){
                    DBManager.loadSubCollections(seasonsReceiver, productId, mainCollection, 1);
                }
                else {
                    //collections detail
                    String path = mainCollection.hmURI.substring(Preferences.with(getActivity()).getBaseUrl().length() +1);
                    RestClient.getApiService().getBrowseItems(path, 1, new DBManager.FetchListCallback(seasonsReceiver, mainCollection, 1));
                }

                //prepare background manager
                prepareBackgroundManager();

                //load main images
                updateImage(row, mainCollection.getListThumbnail(getActivity()));
                // Both image loads need the overview row to exist and the background manager to be
                // attached, which the calls above provide.
                updateBackground(mainCollection.getListThumbnail(getActivity()));

                // Only the watching request is guarded by this check.
                if (RestClient.getApiService() != null) {
                    //load actions
                    RestClient.getApiService().getCollectionWatching(mainCollection.vhxId, new Callback<ListHolder<VHXVideo>>() {
                        @Override
                        public void success(final ListHolder<VHXVideo> vhxVideoListHolder, Response response) {
                            // The reply is applied on mHandler, so it is dropped if it is still
                            // queued when onDestroy runs.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                            // The first watching entry is the resume target and takes Start
                            // Watching's place. An empty list leaves the id at 0.
                            if (!vhxVideoListHolder.elements.isEmpty()) {
                                        continueWatchingId = vhxVideoListHolder.elements.get(0).vhxId;
                                        // The swap only happens where Start Watching is shown, so
                                        // a category, which has no watch action, never gains one.
                                        if (actionsAdapter.lookup(ACTION_START_WATCHING) != null) {
                                            actionsAdapter.clear(ACTION_START_WATCHING);
                                            actionsAdapter.set(ACTION_CONTINUE_WATCHING, new Action(ACTION_CONTINUE_WATCHING, "Continue Watching"));
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed watching request also replaces the screen with the error
                            // fragment.
                            showError();
                        }
                    });
                }
            }
        }, 100);
    }

    /**
     * Cancels the given notification unless it is NO_NOTIFICATION (-1).
     */
    private void removeNotification(int notificationId) {
        if (notificationId != NO_NOTIFICATION) {
            NotificationManager notificationManager = (NotificationManager) getActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }



    @Override
    public void onStop() {
        // The background manager is released before the superclass stops. It is only created by
        // the delayed setup, so it can still be null here.
        if (mBackgroundManager != null) {
            mBackgroundManager.release();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The null token matches every callback and message on mHandler, which also stops the
        // read-more poll.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Maps a clicked row id to its parent collection and item list for the shared click handling.
     */
    private final class ItemViewClickedListener extends DefaultItemViewClickedListener {

        public ItemViewClickedListener(Context context) {
            super(context);
        }

        @Override
        public VHXCollection getParent(long rowId) {
            // An id with no season entry, such as any row of the single "Videos" layout or row 5
            // with three seasons, falls back to mainCollection.
            return (rowId >= 0 && rowId < collections.size()) ? collections.get((int)rowId) : mainCollection;
        }

        @Override
        public ArrayList<VHXListItem> getListItems(long rowId) {
            // Returns null for an id without a card adapter.
            return (rowId >= 0 && rowId < rowAdapters.size()) ? rowAdapters.get((int)rowId).getListItems() : null;
        }
    }

    /**
     * Accepts data whose last path segment is "collection-<id>". For example, "collection-42"
     * splits into "collection" and "42", so collection 42 is loaded. Any exception, such as
     * missing data, no dash or a non-numeric id, makes the result false.
     */
    private boolean hasGlobalSearchIntent(){
        Intent intent = getActivity().getIntent();

        try {
            Uri data = intent.getData();
            LoggerHelper.debugLog(this, "Called collection: " + data.toString());

            String lastPath = data.getLastPathSegment();

            String[] splits = lastPath.split("-");
            if (splits[0].equals("collection")) {
                long collectionId = Long.parseLong(splits[1]);

                LoggerHelper.debugLog(this, "collectionId: " + collectionId);
                mainCollection = DBManager.get(VHXCollection.class, collectionId);

                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    private void prepareBackgroundManager() {
        // Attaching to the activity window lets updateBackground's callbacks pass their isAttached
        // check.
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mMetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    private void setupAdapter() {

        int detailBackgroundColor = ContextCompat.getColor(getActivity(), R.color.black);

        // Set detail background and style.
        CustomDetailsOverviewRowPresenter detailsPresenter =
                new CustomDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(),
                        new MovieDetailsOverviewLogoPresenter(), false);
        detailsPresenter.setBackgroundColor(detailBackgroundColor);
        detailsPresenter.setActionsBackgroundColor(detailBackgroundColor);
        // The overview row starts half expanded.
        detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);

        // Hook up transition element.
        mHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // "hero" must match the transition name the launching screen gave its shared view, or the
        // image will not animate in.
        mHelper.setSharedElementEnterTransition(getActivity(), "hero");
        detailsPresenter.setListener(mHelper);
        // The overview row is left out of the fragment's entrance transition.
        detailsPresenter.setParticipatingEntranceTransition(false);

        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Continue Watching starts playback for a result so that onActivityResult can
                // react, with position -1. Start Watching plays the first row from position 0 with
                // that row as the playlist and expects no result.
                if (action.getId() == ACTION_CONTINUE_WATCHING) {
                    Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
                    intent.putExtra("videoId", continueWatchingId);
                    intent.putExtra("position", -1);
                    startActivityForResult(intent, PLAYBACK);
                } else if (action.getId() == ACTION_START_WATCHING) {
                    // Does nothing until the first row exists and SeasonReceiver has filled it.
                    if (!rowAdapters.isEmpty() && !rowAdapters.get(0).getListItems().isEmpty()) {
                        Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
                        intent.putExtra("videoId", rowAdapters.get(0).getListItems().get(0).vhxId);
                        intent.putExtra("position", 0);
                        ActivityExtraHelper.setPlaylist(rowAdapters.get(0).getListItems());
                        startActivity(intent);
                    }
                } else if (action.getId() == ACTION_READ_MORE) {
                    // Expands the description to 30 lines and makes it focusable so the D-pad can
                    // reach it, then removes Read More.
                    TextView body = getActivity().findViewById(R.id.lb_details_description_body);
                    body.setMaxLines(30);
                    body.setFocusable(true);

                    body.requestFocus();

                    showReadMore(false);
                } else {
                    Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPresenterSelector = new ClassPresenterSelector();
        // The selector picks the presenter by row class: the overview row versus season ListRows.
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mAdapter = new ArrayObjectAdapter(mPresenterSelector);
        setAdapter(mAdapter);
    }

    /**
     * Adds or removes Read More under its fixed key; clearing an absent key changes nothing.
     */
    private void showReadMore(boolean show) {
        if (show){
            actionsAdapter.set(ACTION_READ_MORE, new Action(ACTION_READ_MORE, "Read More"));
        }
        else {
            actionsAdapter.clear(ACTION_READ_MORE);
        }
    }

    private void setupDetailsOverviewRow() {
        // The row's item is mainCollection, which DetailsDescriptionPresenter renders as title and
        // description.
        row = new DetailsOverviewRow(mainCollection);

        actionsAdapter = new SparseArrayObjectAdapter();
        // Categories get no watch action; any other collection gets Start Watching unless a resume
        // id is already known.
        if (mainCollection.getCollectionType() != VHXCollection.CollectionType.CATEGORY) {
            if (continueWatchingId > 0) {
                actionsAdapter.set(ACTION_CONTINUE_WATCHING, new Action(ACTION_CONTINUE_WATCHING, "Continue Watching"));
            } else {
                actionsAdapter.set(ACTION_START_WATCHING, new Action(ACTION_START_WATCHING, "Start Watching"));
            }
        }
        row.setActionsAdapter(actionsAdapter);
        // Inserted at index 0 so it stays above the season rows posted later.
        mAdapter.add(0, row);
        setSelectedPosition(0, false);

        startEntranceTransition();

        if (mainCollection.description != null && mainCollection.description.length() > 0) {
            // Poll until the description is laid out, then decide whether "Read More" is needed
            Runnable readMoreCheck = new Runnable() {
                @Override
                public void run() {

                    TextView body = getActivity().findViewById(R.id.lb_details_description_body);
                    // This retries every 200 ms until the description view exists, has text and is
                    // laid out. There is no retry limit.
                    if (body != null && body.getText().length() > 0 && body.getLayout() != null) {

                        // The description counts as cut when it has more lines than allowed, or
                        // when its last line has ellipsized characters. Example: with 3 max lines
                        // and text that needs 5, the third line is ellipsized and Read More is
                        // shown.
                        int lines = body.getLineCount();
                        int max = body.getMaxLines();
                        int ellipsisCount = body.getLayout().getEllipsisCount(lines - 1);

                        boolean showMore = lines > max || ellipsisCount > 0;

                        showReadMore(showMore);
                    } else {
                        mHandler.postDelayed(this, 200);
                    }
                }
            };

            // The first check runs as soon as the handler gets to it; later checks come from the
            // retry above.
            mHandler.post(readMoreCheck);
        }
    }

    private void showError() {
        // The error fragment replaces the details container and goes on the back stack, so Back
        // returns to this screen. The transaction is skipped when the fragment has no manager.
        getProgressBarManager().hide();
        BrowseErrorFragment errorFragment = new BrowseErrorFragment();
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.details_fragment, errorFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }


    private void updateImage(final DetailsOverviewRow row, String url) {
        // Dark gray is shown right away and also on failure, because the target ignores Picasso's
        // placeholder and error drawables.
        row.setImageDrawable(new ColorDrawable(Color.DKGRAY));

        Picasso.with(getActivity())
                .load(url)
                .error(new ColorDrawable(Color.DKGRAY))
                .into(imageTarget = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Callbacks that arrive after the fragment is detached leave the row
                        // unchanged.
                        if (getActivity() != null) {
                            row.setImageDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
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
                        //avoid using placeholder
                    }
                });

    }


    private void updateBackground(String url) {
        Picasso.with(getActivity())
                .load(url)
                .error(new ColorDrawable(Color.DKGRAY))
                .into(backgroundTarget = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (getActivity() != null && mBackgroundManager != null && mBackgroundManager.isAttached()) {
                            // The bitmap is blurred with radius 15 before it becomes the window
                            // background.
                            mBackgroundManager.setDrawable(new BitmapDrawable(getActivity().getResources(), ImageHelper.fastBlur(bitmap, 15)));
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
                        //avoid using placeholder
                    }
                });
    }

    /**
     * Fills rowAdapters[position] with one season's videos; that adapter must already be
     * registered, which happens before each receiver is created.
     */
    private class SeasonReceiver implements ListReceiver<VHXListItem> {
        int position = 0;

        public SeasonReceiver(int position){
            this.position = position;
        }

        @Override
        public Context getContext() {
            return getActivity();
        }

        @Override
        public void setElements(final List<VHXListItem> elements, boolean fromDatabase) {
            if (fromDatabase || elements.isEmpty()) return;

            // Casts the list to ArrayList, so the loader must deliver one.
            rowAdapters.get(position).setListItems((ArrayList<VHXListItem>)elements);
            rowAdapters.get(position).notifyChanges();
        }

        @Override
        public void addElements(List elements) {

        }

        @Override
        public void onError(RetrofitError error, int page) {
            // Any failed season load replaces the screen with the error fragment.
            showError();
        }
    }

    /**
     * Draws the overview image at a fixed thumbnail size. Its ViewHolder exposes the parent
     * presenter and view holder, which the base class keeps in protected fields.
     */
    static class MovieDetailsOverviewLogoPresenter extends DetailsOverviewLogoPresenter {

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
            // The size comes from the detail_thumb dimensions, and center crop fills it without
            // distorting the image.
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
            // The parent presenter is told that the logo is bound only once the row has an image
            // the view can show, so it can lay out and run the shared transition.
            if (isBoundToImage((MovieDetailsOverviewLogoPresenter.ViewHolder) viewHolder, row)) {
                MovieDetailsOverviewLogoPresenter.ViewHolder vh = (MovieDetailsOverviewLogoPresenter.ViewHolder) viewHolder;
                vh.getParentPresenter().notifyOnBindLogo(vh.getParentViewHolder());
            }
        }
    }
}
