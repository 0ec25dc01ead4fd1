/*
 * Shows one collection, or the continue-watching and watchlist lists, as a pager of items with an
 * optional About tab, a tinted toolbar with cast, search and sort actions and, on tablets, a
 * header with a continue-watching or trailer button. Callers pass the collection id, header and
 * about flags, color and product id as arguments. onCreate reads the color and product, and
 * onCreateView loads the collection from the local database before init builds the views and the
 * CollectionPagerAdapter, which loads, sorts and switches seasons. Item taps return through
 * onItemSelected and push new fragments onto the home activity. On later resumes the two built-in
 * lists are refetched, stored and reloaded.
 */
package tv.vhx.collection;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.BaseActivity;
import tv.vhx.BaseFragment;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.AnalyticsClient;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListHolder;
import tv.vhx.api.RestClient;
import tv.vhx.browse.HomeActivity;
import tv.vhx.model.BaseModel;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.search.SearchFragment;
import tv.vhx.svod.SeasonFullscreenDialog;
import tv.vhx.svod.SeasonsAdapter;
import tv.vhx.util.CustomViewPager;
import tv.vhx.util.FetchedEvent;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.SeasonLoadedEvent;
import tv.vhx.util.SizeHelper;
import tv.vhx.video.VideoDetailFragment;
import tv.vhx.video.playback.Playlist;
import tv.vhx.watching.ContinueWatchingManager;
import tv.vhx.watchlist.WatchlistManager;

public class CollectionFragment extends BaseFragment implements CollectionPagerAdapter.OnCollectionItemSelectedListener {

    /**
     * Argument keys. newInstance writes the first two; HAS_ABOUT_EXTRA is only read here and
     * defaults to true.
     */
    public static final String COLLECTION_ID_EXTRA = "collectionId";
    public static final String HAS_HEADER_EXTRA = "hasHeader";
    public static final String HAS_ABOUT_EXTRA = "hasAbout";

    /**
     * Callers add these after newInstance, as onItemSelected does; COLOR_EXTRA is also handed on
     * to search and video-detail fragments.
     */
    public static final String COLOR_EXTRA = "color";
    public static final String PRODUCT_ID = "productId";

    private final double COLLECTION_HEADER_ASPECT_RATIO = 16.0 / 9.0;

    private CollectionPagerAdapter pagerAdapter;

    /**
     * Product passed to the pager adapter and the list managers; it falls back to
     * R.integer.svod_id when no PRODUCT_ID argument is given.
     */
    private long productId;

    private VHXCollection collection;

    private boolean hasHeader, hasAbout;
    /**
     * Set by onNetworkError and cleared in onResume after the adapter reloads, so a failed load is
     * retried once when the user comes back.
     */
    private boolean hadNetworkError;
    /**
     * Resolved once in onCreate and reused for the tab indicator, the status bar and the
     * COLOR_EXTRA passed to child fragments.
     */
    private int toolbarColor;

    /**
     * Only one picker is created per season tap, dialog on tablets and fullDialog on phones;
     * changeSeason dismisses whichever is non-null.
     */
    private MaterialDialog dialog;
    private SeasonFullscreenDialog fullDialog;

    /**
     * image, headerTitle and wrapper are looked up only on tablets. progress is shown by init when
     * there is no header and hidden on a FetchedEvent.
     */
    private ImageView image;
    private TextView headerTitle;
    private View wrapper;
    private ProgressBar progress;

    /**
     * Stores only the id and header flag, so color, product and about take their defaults unless
     * the caller adds them to getArguments() before the fragment is created.
     */
    public static CollectionFragment newInstance(long collectionID, boolean hasHeader) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putLong(COLLECTION_ID_EXTRA, collectionID);
        args.putBoolean(HAS_HEADER_EXTRA, hasHeader);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without a COLOR_EXTRA argument the app's action bar color is used.
        toolbarColor = getArguments().getInt(COLOR_EXTRA, ContextCompat.getColor(getContext(), R.color.action_bar_color));

        int productIdResource = getResources().getInteger(R.integer.svod_id);
        productId = getArguments().getLong(PRODUCT_ID, productIdResource);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tablet layout carries the header views (image, title, description, wrapper, trailer
        // button) that init and setupButton look up.
        int layoutId = SizeHelper.isTablet(getContext()) ? R.layout.activity_svod_playlist_tablet : R.layout.activity_svod_playlist;
        inflate(inflater, layoutId, container);

        // Paired with the unregister in onDestroyView, so the season and fetch subscriptions are
        // active only while the views exist.
        EventBus.getDefault().register(this);

        long collectionID = getArguments().getLong(COLLECTION_ID_EXTRA, 0);
        // The collection is read from local storage rather than fetched. Ids -1 and -2 stand for
        // continue watching and watchlist, as init and checkIfNeedsToUpdateCollection test.
        collection = DBManager.get(VHXCollection.class, collectionID);
        hasHeader = getArguments().getBoolean(HAS_HEADER_EXTRA, false);
        // The About tab is used only when the argument allows it and the collection has a
        // description; init then uses hasAbout for the tabs and paging.
        hasAbout = getArguments().getBoolean(HAS_ABOUT_EXTRA, true) && collection.hasDescription();

        // init reads collection, hasHeader and hasAbout, so they must be set first.
        init();

        // Set up the continue watching / trailer button on tablets
        if (SizeHelper.isTablet(getContext())) {
            // Both outcomes reach setupButton; a failure passes null so the button can still fall
            // back to the trailer.
            RestClient.getApiService().getCollectionWatching(collection.vhxId, new Callback<ListHolder<VHXVideo>>() {
                @Override
                public void success(ListHolder<VHXVideo> result, Response response) {
                    setupButton(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                    setupButton(null);
                }
            });
        }

        AnalyticsClient.sendEvent(getContext(), "view", "collection");

        return getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the references held across the view lifecycle so the destroyed fragment keeps no
        // dialogs, adapter or views.
        collection = null;
        dialog = null;
        fullDialog = null;
        pagerAdapter = null;
        wrapper = null;
        image = null;
        headerTitle = null;
        progress = null;
    }

    private void init() {
        progress = (ProgressBar) findViewById(R.id.loading);

        final TextView title = (TextView) findViewById(R.id.toolbar_title);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Uses the same argument and default as onCreate; getToolbarItemsColor derives from it the
        // tint used for the back icon and title.
        int currentToolbarColor = getArguments().getInt(COLOR_EXTRA, ContextCompat.getColor(getContext(), R.color.action_bar_color));
        int color = getHomeActivity().getToolbarItemsColor(currentToolbarColor);

        // reset toolbar title
        toolbar.setTitle("");

        // define back button drawable
        Drawable backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_back);
        // MULTIPLY multiplies each icon pixel by the item color, tinting the white-on-transparent
        // drawable.
        backDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // customizing views
        toolbar.setBackgroundColor(currentToolbarColor);
        // The icon is configured before setSupportActionBar hands the toolbar to the activity.
        toolbar.setNavigationIcon(backDrawable);

        // initialization of toolbar
        getHomeActivity().setSupportActionBar(toolbar);

        // setup dropShadow
        View dropShadow = findViewById(R.id.toolbar_view_dropshadow);
        int elevationPixels = SizeHelper.getPixels(getContext(), 4);
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_default_height_material);
        // The shadow view spans the action bar height plus 4 units from SizeHelper.getPixels, so
        // its lower edge extends just past the toolbar.
        int totalHeight = actionBarHeight + elevationPixels;
        dropShadow.getLayoutParams().height = totalHeight;

        long collectionId = getArguments().getLong(COLLECTION_ID_EXTRA, 0);
        // Any other id uses the stored collection name, or the literal "Collection" when nothing
        // was found.
        if (collectionId == -1) {
            title.setText(getString(R.string.continue_watching_title));
        } else if (collectionId == -2) {
            title.setText(getString(R.string.watchlist_title));
        } else {
            title.setText(collection != null ? collection.name : "Collection");
        }
        title.setTextColor(color);

        if (collection != null) {
            CustomViewPager pager = (CustomViewPager) findViewById(R.id.collection_pager);
            ImageView bg = (ImageView) findViewById(R.id.collection_background);

            // set bg height to 16:9 (only for non-tablets)
            if (!SizeHelper.isTablet(getContext())) {
                // Example: a 1080 px wide screen gives 1080 × 0.5625 = 607.5, cast to 607 px.
                bg.getLayoutParams().height = (int) (SizeHelper.getScreenWidth(getContext()) * (9.0 / 16.0));
            }

            // Tablets show the blurred thumbnail as backdrop and the sharp medium thumbnail
            // separately in collection_image.
            ImageHelper.load(bg, SizeHelper.isTablet(getContext()) ? collection.thumbnail_blurred : collection.thumbnail_medium);
            pagerAdapter = new CollectionPagerAdapter(getContext(), productId, collection, hasHeader, hasAbout);
            pagerAdapter.setOnCollectionItemSelectedListener(this);
            // Item taps from the pager come back to this fragment through onItemSelected.
            pager.setAdapter(pagerAdapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.collection_tabs);

            tabLayout.setSelectedTabIndicatorColor(toolbarColor);

            // Without an About tab the tabs are hidden and paging is disabled below, so the user
            // stays on the items page.
            if (hasAbout) {
                tabLayout.setupWithViewPager(pager);
            } else {
                tabLayout.setVisibility(View.GONE);
            }

            if (SizeHelper.isTablet(getContext())) {
                image = (ImageView) findViewById(R.id.collection_image);
                ImageHelper.load(image, collection.thumbnail_medium);

                headerTitle = (TextView) findViewById(R.id.collection_title);
                headerTitle.setText(collection.name);

                TextView headerDescription = (TextView) findViewById(R.id.collection_description);
                headerDescription.setText(collection.getFormattedCount());

                wrapper = findViewById(R.id.collection_wrapper);
            }

            if (!hasHeader) {
                findViewById(R.id.collection_toolbar_header).setVisibility(View.GONE);
            }

            if (!hasAbout) {
                pager.setPagingEnabled(false);
            }

            // onFetchedEvent hides this spinner once the adapter's data arrives.
            if (!hasHeader && progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getStatusBarColor() {
        // Returns the color resolved in onCreate, so the status bar matches the argument color.
        return toolbarColor;
    }

    /**
     * Picks the tablet header button: continue watching when the watching list has at least one
     * video, otherwise the trailer when the collection has a positive trailerId, otherwise the
     * button is left as the layout defines it. Nothing runs if the fragment is no longer attached.
     */
    private void setupButton(final ListHolder<VHXVideo> holder) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View button = findViewById(R.id.collection_watch_trailer);
                    final TextView btnText = (TextView) findViewById(R.id.collection_watch_trailer_text);
                    if (holder != null && holder.elements.size() != 0) {
                        button.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.action_bar_color));
                        btnText.setText(R.string.continue_watching_button);

                        button.setVisibility(View.VISIBLE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VHXVideo video = holder.elements.get(0);
                                // Starts at the first in-progress video, index 0, with the whole
                                // watching list as the playlist.
                                VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstance(Playlist.fromVideos(holder.elements), video.vhxId, video.title, 0);
                                getHomeActivity().navigateToFragment(videoDetailFragment);
                            }
                        });
                    } else if (collection != null && collection.trailerId > 0) {
                        btnText.setText(R.string.watch_trailer_button);
                        button.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_60));

                        button.setVisibility(View.VISIBLE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstanceForTrailer(collection.trailerId, getString(R.string.trailer_title));
                                getHomeActivity().navigateToFragment(videoDetailFragment);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity or other fragments before this fragment's menu is
        // inflated.
        menu.clear();

        inflater.inflate(R.menu.menu_collection, menu);

        // Same tint as init, so the cast, search and sort icons match the back arrow and title.
        int currentToolbarColor = getArguments().getInt(COLOR_EXTRA, ContextCompat.getColor(getContext(), R.color.action_bar_color));
        int color = getHomeActivity().getToolbarItemsColor(currentToolbarColor);

        HomeActivity activity = getHomeActivity();
        if (activity != null) {
            activity.setUpMediaRouteButton(menu, R.id.action_cast, color);
        }

        // configure and setup toolbar icons

        MenuItem search = menu.findItem(R.id.action_search);
        Drawable searchDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_search);
        searchDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        search.setIcon(searchDrawable);

        MenuItem sort = menu.findItem(R.id.action_sort);
        Drawable sortDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_filter);
        sortDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        sort.setIcon(sortDrawable);
    }

    @Override
    public boolean onToolbarOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                Bundle args = new Bundle();

                // Passes on this fragment's ITEM_ID argument (0 when absent) and the toolbar color
                // so the search screen is scoped and tinted the same way.
                long itemId = getArguments().getLong(SearchFragment.ITEM_ID);
                args.putLong(SearchFragment.ITEM_ID, itemId);
                args.putInt(COLOR_EXTRA, toolbarColor);

                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setArguments(args);
                getHomeActivity().navigateToFragment(searchFragment);
                break;
            case R.id.action_sort:

                // Creating the dialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppThemeLightDialogAlert);
                builder.setTitle(R.string.sort_by)
                        .setSingleChoiceItems(R.array.sort_playlist_options, pagerAdapter.getSortIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                pagerAdapter.sortBy(which);

                                // Dismisses the dialog after a 0.2 sec delay
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 200);
                            }
                        });

                // Showing it out
                builder.show();
                break;
            default:
                break;
        }
        // Both handled items still fall through to the base handler, whose result is returned.
        return super.onToolbarOptionsItemSelected(item);

    }

    /**
     * Lists season names in collection.seasons order and preselects the index saved in Preferences
     * for this collection. It opens a compact dialog on tablets or a fullscreen dialog on phones,
     * and either one reports the choice to changeSeason.
     */
    public void onSeasonsClicked(View view) {
        BaseActivity.disableMultipleClicks(view);

        List<String> seasons = new ArrayList<>();
        for (VHXCollection season : collection.seasons) {
            seasons.add(season.name);
        }
        int selected = Preferences.with(getContext()).getSelectedSeason(collection.vhxId);

        SeasonsAdapter.SeasonsListener listener = new SeasonsAdapter.SeasonsListener() {
            @Override
            public void selected(int season) {
                changeSeason(season);
            }
        };

        if (SizeHelper.isTablet(view.getContext())) {
            dialog = new MaterialDialog.Builder(getContext())
                    .items(seasons)
                    .backgroundColorRes(R.color.black)
                    .adapter(new SeasonsAdapter(getContext(), seasons, selected, listener), null)
                    .show();
        } else {
            fullDialog = new SeasonFullscreenDialog(getContext(), seasons, selected, listener);
            fullDialog.show();
        }
    }

    /**
     * Closes whichever picker is open, switches the adapter to the chosen season index and saves
     * it so the next picker preselects it.
     */
    private void changeSeason(int season) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (fullDialog != null) {
            fullDialog.dismiss();
        }

        pagerAdapter.setSeason(season);
        Preferences.with(getContext()).setSelectedSeason(collection.vhxId, season);
    }

    private boolean isFirstLoading = true; // The update is skipped on the first resume of the fragment.

    /**
     * On resumes after the first, refreshes the built-in lists: -2 through WatchlistManager, -1
     * through ContinueWatchingManager. A successful empty result goes back to the previous screen,
     * a non-empty one is stored and reloaded, and failures are ignored. Regular collections are
     * not refreshed here.
     */
    private void checkIfNeedsToUpdateCollection() {
        if (isFirstLoading) {
            isFirstLoading = false;
        } else {

            if (collection.vhxId == -2) { // If it's watchlist
                WatchlistManager.instance().updateWatchlist(productId, new WatchlistManager.WatchListManagerUpdateCallback() {
                    @Override
                    public void finish(boolean success, ListHolder<VHXListItem> newItems) {
                        if (success) {
                            if (newItems.total == 0) {
                                getActivity().onBackPressed(); // back to home fragment
                            } else {
                                updateCollection(newItems, false);
                            }
                        }
                    }
                });

            } else if (collection.vhxId == -1) { // If it's continue watching
                ContinueWatchingManager.instance().updateContinueWatching(productId, new ContinueWatchingManager.ContinueWatchingManagerUpdateCallback() {
                    @Override
                    public void finish(boolean success, ListHolder<VHXListItem> newItems) {
                        if (success) { // if request succeed
                            if (newItems.total == 0) {
                                getActivity().onBackPressed(); // back to home fragment
                            } else {
                                updateCollection(newItems, false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Unless alreadyCombined, each new element is attached to this collection and stored in one
     * ActiveAndroid transaction, then the adapter reloads. A null list does nothing; any exception
     * is printed and the current display is kept. Both callers pass false.
     */
    private void updateCollection(ListHolder<VHXListItem> newItems, boolean alreadyCombined) {
        if (newItems != null) {
            try {
                if (!alreadyCombined) {
                    // endTransaction runs in finally; if an exception skips
                    // setTransactionSuccessful, the stored elements are rolled back together.
                    ActiveAndroid.beginTransaction();
                    try {
                        for (BaseModel element : newItems.elements) {
                            element.setOwner(collection);
                            element.store();
                        }

                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }

                pagerAdapter.loadCollectionItems();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // resetUI runs first so the adapter refresh and tablet padding match the current
        // orientation before any list refresh begins.
        resetUI();
        checkIfNeedsToUpdateCollection();

        // A reload happens only after onNetworkError and only once, because the flag is cleared
        // right after.
        if (pagerAdapter != null && hadNetworkError) {
            pagerAdapter.loadCollectionItems();

            hadNetworkError = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation-dependent padding and refreshes the pager after rotation.
        resetUI();
    }

    private void resetUI() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        // Update padding
        if (SizeHelper.isTablet(getContext())) {
            // Portrait uses 20 units of side padding and landscape 40, each converted by
            // SizeHelper.getPixels.
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int sidePadding = SizeHelper.getPixels(getContext(), portrait ? 20 : 40);
            wrapper.setPadding(sidePadding, 0, sidePadding, 0);
        }
    }

    /**
     * Delivered on the main thread and forwarded only while the collection and adapter still
     * exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeasonLoadedEvent(SeasonLoadedEvent event) {
        if (collection != null && pagerAdapter != null) {
            pagerAdapter.onSeasonLoadedEvent();
        }
    }

    /**
     * Any FetchedEvent hides the spinner, whichever fetch produced it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchedEvent(FetchedEvent event) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(int position, List<VHXListItem> elements) {
        VHXListItem item = elements.get(position);

        if (item instanceof VHXCollection) {
            CollectionFragment collectionFragment = CollectionFragment.newInstance(((VHXCollection) item).vhxId, true);
            collectionFragment.getArguments().putLong(PRODUCT_ID, productId);
            collectionFragment.getArguments().putInt(COLOR_EXTRA, toolbarColor);
            getHomeActivity().navigateToFragment(collectionFragment);
        } else if (item instanceof VHXVideo) {
            // The playlist holds only the videos, which follow the collections in the list, so the
            // position is shifted by the number of collections.
            Playlist playlist = new Playlist(elements);
            // Example: 2 collections followed by 5 videos give 7 elements; tapping position 4
            // gives 4 − (7 − 5) = 2, the third video of the playlist.
            VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstance(playlist, ((VHXVideo) item).vhxId, item.name, position - (elements.size() - playlist.size()));
            videoDetailFragment.getArguments().putInt(COLOR_EXTRA, toolbarColor);
            getHomeActivity().navigateToFragment(videoDetailFragment);
        }
    }

    @Override
    public void onNetworkError() {
        // The overlay is shown now, and the flag makes the next onResume reload the adapter.
        showNetworkErrorOverlay();

        hadNetworkError = true;
    }
}
