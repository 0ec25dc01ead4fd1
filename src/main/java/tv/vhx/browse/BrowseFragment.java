/*
 * Shows a product's browse screen: a vertical list of rows, where each row is a collection whose
 * items come from a request of its own. onCreateView reads the SVOD id, resolves the item, builds
 * the toolbar and list, then calls initBrowse. initBrowse first fetches a public token if none is
 * stored, then calls fetchBrowse(1). fetchBrowse loads pages of collections, stores them in one
 * database transaction and adds them to the shared adapter, and fetchList loads the first page of
 * each new row. Failures show a network overlay whose refresh button runs initBrowse again, and
 * the scroll listener requests further pages and fades the header overlay.
 */
package tv.vhx.browse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.BaseActivity;
import tv.vhx.BaseAdapter;
import tv.vhx.BaseFragment;
import tv.vhx.LoadPageOnScroll;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListHolder;
import tv.vhx.api.RestClient;
import tv.vhx.api.TokenHolder;
import tv.vhx.collection.CollectionFragment;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.search.SearchFragment;
import tv.vhx.util.AnimationsContainer;
import tv.vhx.util.NavigationBarHelper;
import tv.vhx.util.SizeHelper;
import tv.vhx.util.ToastHelper;
import tv.vhx.util.connectivity.NetworkHelper;
import tv.vhx.video.VideoDetailFragment;
import tv.vhx.video.playback.Playlist;
import tv.vhx.watching.ContinueWatchingManager;
import tv.vhx.watchlist.WatchlistManager;

/**
 * A positive svodId puts the screen in branded mode, with a fixed product URL and a hamburger
 * icon; otherwise the product comes from the VHX_ITEM_ID argument.
 */
public class BrowseFragment extends BaseFragment
        implements BrowseAdapter.OnBrowseItemSelectedListener {

    /**
     * Also the threshold in showErrorScreen for replacing the screen with the error overlay.
     */
    private static final int PAGE_SIZE = 15; //The number of elements fetched on each page
    /**
     * Set after the first successful page; until then onResume does not touch the rows.
     */
    private boolean loaded = false;
    public static final String VHX_ITEM_ID = "VHX_ITEM_ID";

    private VHXItem item;
    /**
     * Read from resources in onCreateView before initData and initList, which both branch on it.
     */
    private int svodId;

    private BrowseAdapter adapter;
    /**
     * Wide-screen height, used as the header overlay's height and as the scroll distance over
     * which it fades in.
     */
    private int height;

    /**
     * When set, the token callbacks clear it; success then dismisses the subscribe dialog (and the
     * splash screen if branded), and failure shows a connectivity toast.
     */
    private boolean browsePressed;

    private LoadPageOnScroll loadPageOnScroll;
    private RecyclerView list;
    private Toolbar toolbar;
    private View overlay;
    private ImageView header;

    private View networkOverlay;

    /**
     * Updated on pause and resume so onResume can detect a rotation that happened meanwhile.
     */
    private int lastOrientation;

    /**
     * Login state at view creation, compared in onResume to rebind rows after a login or logout.
     */
    private boolean isLoggedInStatus;

    public BrowseFragment() {
        // The adapter field is still null here; the listener gets the real adapter later through
        // setAdapter from initList and fetchBrowse.
        loadPageOnScroll = new LoadPageOnScroll(adapter) {

            // Last page requested by scrolling or by fetchBrowse(1).
            private int page = 1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Overlay alpha is scroll offset divided by height, e.g. an offset of 300 with a
                // height of 600 gives 0.5.
                float pos = recyclerView.computeVerticalScrollOffset();
                ViewCompat.setAlpha(overlay, pos / height);

                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void fetchNextPage() {
                // Incremented before the request, so the first scroll-triggered load asks for page
                // 2.
                page++;
                fetchBrowse(page);
            }

            @Override
            public void setAdapter(BaseAdapter adapter) {
                super.setAdapter(adapter);
                // A new adapter comes with a reload of page 1, so scrolling asks for page 2 again.
                page = 1;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate(inflater, R.layout.activity_browse, container);

        svodId = getResources().getInteger(R.integer.svod_id);

        // Order matters: initViews finds the toolbar used by initData, and initData sets the item
        // whose id initList passes to the adapter.
        initViews();
        initData();
        initList();
        initNetworkOverlay();
        initBrowse();

        isLoggedInStatus = Preferences.with(getContext()).isLoggedIn();

        return getRootView();
    }

    private void initBrowse() {
        // Used only when no token is stored yet.
        Callback<TokenHolder> callback = new Callback<TokenHolder>() {
            @Override
            public void success(TokenHolder tokenHolder, Response response) {
                if (getActivity() != null) {
                    // The token and the freemium flag are stored before fetchBrowse(1) runs.
                    Preferences.with(getContext()).setPublicToken(tokenHolder);
                    Preferences.with(getContext()).setFreemiumEnabled(getResources().getBoolean(R.bool.is_freemium));

                    if (browsePressed) {
                        browsePressed = false;

                        getHomeActivity().dismissSubscribeDialog();

                        if (svodId > 0) {
                            getHomeActivity().dismissSplashscreen();
                        }
                    }

                    fetchBrowse(1);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    getHomeActivity().dismissLoadingDialog();
                    // Without a token no row can load, so the retry overlay is shown.
                    showErrorScreen();

                    if (browsePressed) {
                        browsePressed = false;

                        ToastHelper.showToast(
                                getContext(),
                                NetworkHelper.isNetworkAvailable(getContext()) ? R.string.could_not_reach_server : R.string.no_internet_connection
                        );
                    }
                }
            }
        };

        // Both branches end in fetchBrowse(1), either right away or once the token arrives.
        if (!Preferences.with(getContext()).hasToken()) {
            Map<String, String> map = RestClient.getTokenMap(getContext());
            RestClient.getApiService().fetchToken(map, callback);
        } else {
            // With a stored token, the splash screen is dismissed only when an IASG step is stored
            // and the screen is branded.
            if (Preferences.with(getContext()).getIASGStep() != null && svodId > 0) {
                getHomeActivity().dismissSplashscreen();
            }
            fetchBrowse(1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so items already in the menu are not shown twice alongside this layout.
        menu.clear();
        inflater.inflate(R.menu.menu_content_list_no_filter, menu);
        // Tint for the cast button and search icon, taken from the item's color, or from white if
        // no item is set.
        int itemsColor = getHomeActivity().getToolbarItemsColor(item != null ? item.color : Color.WHITE);

        HomeActivity homeActivity = getHomeActivity();

        if (homeActivity != null) {
            homeActivity.setUpMediaRouteButton(menu, R.id.action_list_cast, itemsColor);
        }

        MenuItem searchItem = menu.findItem(R.id.action_list_search);

        Drawable search = ContextCompat.getDrawable(getContext(), R.drawable.ic_search);
        search.setColorFilter(itemsColor, PorterDuff.Mode.MULTIPLY);
        searchItem.setIcon(search);
    }

    @Override
    public boolean onToolbarOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list_search: {
                // Search does nothing while the network overlay is showing.
                if (networkOverlay.getVisibility() != View.VISIBLE) {
                    Bundle args = new Bundle();
                    args.putLong("itemId", this.item.vhxId);
                    args.putInt("color", this.item.color);

                    SearchFragment searchFragment = new SearchFragment();
                    searchFragment.setArguments(args);

                    getHomeActivity().navigateToFragment(searchFragment);
                }
            }
            // Every item id, search included, also goes on to the base class handler.
            break;
        }

        return super.onToolbarOptionsItemSelected(item);
    }

    public void fetchBrowse(int page) {
        String url = "https://api.vhx.tv/products/";
        if (svodId > 0) {
            url += svodId;
        } else {
            url += item.vhxId + "&site=" + item.links_site;
        }

        // Page 1 starts over: a new adapter replaces the list's rows, the scroll listener is given
        // it (resetting its page counter) and the loading dialog is shown, so retries and the
        // token path begin from an empty list.
        if (page == 1) {
            list.setAdapter(adapter = new BrowseAdapter(getContext(), svodId > 0 ? svodId : item.vhxId));
            adapter.setOnBrowseItemSelectedListener(this);
            loadPageOnScroll.setAdapter(adapter);
            getHomeActivity().showLoadingDialog();
        }

        RestClient.getApiService().getBrowse(url, page, PAGE_SIZE, new Callback<ListHolder<VHXCollection>>() {
            @Override
            public void success(final ListHolder<VHXCollection> listHolder, Response response) {
                // As in initBrowse, a result arriving after the fragment left its activity is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                getHomeActivity().dismissLoadingDialog();

                if (networkOverlay != null) {
                    networkOverlay.setVisibility(View.GONE);
                }

                try {
                    // Elements are stored in one transaction; if any store throws,
                    // setTransactionSuccessful is skipped, so endTransaction in finally commits
                    // nothing from the batch.
                    ActiveAndroid.beginTransaction();
                    for (VHXListItem element : listHolder.elements) {
                        if (element instanceof VHXCollection) {
                            VHXCollection collection = (VHXCollection) element;
                            // continue watching and watchlist rows get fixed local ids
                            if (collection.getItemsUrl().contains("watching")) {
                                // These negative ids are matched in fetchList to fill the
                                // continue-watching and watchlist caches.
                                collection.vhxId = -1L;
                            } else if (collection.getItemsUrl().contains("watchlist")) {
                                collection.vhxId = -2L;
                                if (collection.hmURI != null) {
                                    //Optimize watchlist fetch to get as many as possible
                                    if (!collection.hmURI.contains("?")) {
                                        // A "?" is added only when the URI has no query yet, and
                                        // "&" otherwise, so the appended parameter lands in the
                                        // query string as a parameter of its own.
                                        collection.hmURI += "?";
                                    } else {
                                        collection.hmURI += "&";
                                    }
                                    // Example: ".../watchlist" becomes
                                    // ".../watchlist?per_pager=500", and ".../watchlist?a=1"
                                    // becomes ".../watchlist?a=1&per_pager=500".
                                    collection.hmURI += "per_pager=500";
                                }
                            }
                        }
                        element.store();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // Read before addElements so the loop below starts at the first row added by this
                // page.
                int previousSize = adapter.getElementsSize();
                adapter.addElements(listHolder.elements);
                adapter.setTotalElements(listHolder.total);

                for (int i = previousSize; i < listHolder.elements.size(); i++) {
                    // Row i is paired with the adapter's cell adapter at the same index.
                    fetchList(listHolder.elements.get(i), adapter.getCellAdapter(i));
                }
                loaded = true;
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) {
                    return;
                }
                // Page failures also go through showErrorScreen, which keeps rows already shown
                // once more than PAGE_SIZE are loaded.
                getHomeActivity().dismissLoadingDialog();
                error.printStackTrace();
                showErrorScreen();
            }
        });
    }

    private void fetchList(final VHXCollection collection, final BrowseCellAdapter cellAdapter) {
        String path = collection.getItemsUrl().substring(Preferences.with(getContext()).getBaseUrl().length() + 1);
        if (!path.contains("?")) {
            path += "?";
            if (svodId == 0) {
                path += "site=" + item.links_site;
            }
        } else if (svodId == 0) {
            path += "&site=" + item.links_site;
        }

        // Only page 1 of each row is requested here; the base callback handles the list first,
        // then the special rows feed their caches.
        RestClient.getApiService().getBrowseItems(path, 1, new DBManager.FetchListCallback<VHXListItem>(cellAdapter, collection, 1) {
            @Override
            public void success(ListHolder<VHXListItem> listHolder, Response response) {
                super.success(listHolder, response);
                if (collection.vhxId == -1L) {
                    ContinueWatchingManager.instance().setContinueWatchingCache(listHolder);
                } else if (collection.vhxId == -2L) {
                    //Populates manager
                    WatchlistManager.instance().setWatchlistCache(listHolder);
                }
                // Called after every successful row, special rows included.
                adapter.markFinished();
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                error.printStackTrace();
                // A failing row uses the same overlay rule as a failing page.
                showErrorScreen();
            }
        });
    }

    private void showErrorScreen() {
        // The error overlay replaces the screen only while at most one page is loaded. Failures on
        // later pages leave the existing rows visible, and nothing shows once the fragment has
        // left its activity.
        if (getActivity() != null && adapter.getElementsSize() <= PAGE_SIZE) {
            networkOverlay.setVisibility(View.VISIBLE);
            getHomeActivity().setStatusBarColor(Color.BLACK);
            // Fades in from the zero alpha set in initNetworkOverlay.
            ViewCompat.animate(networkOverlay).alpha(1f).setDuration(400);
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        header = (ImageView) findViewById(R.id.browse_header_image);
        list = (RecyclerView) findViewById(R.id.browse_list);
        networkOverlay = findViewById(R.id.network_overlay);
    }

    /**
     * The item id comes from the arguments, or from svodId when there are none; an argument bundle
     * without VHX_ITEM_ID yields 0.
     */
    private void initData() {
        boolean isBranded = svodId > 0;
        long itemID;
        if (getArguments() != null) {
            itemID = getArguments().getLong(VHX_ITEM_ID);
        } else {
            itemID = svodId;
        }

        item = DBManager.get(VHXItem.class, itemID);

        // create item for SVOD
        if (item == null) {
            // A missing item is built from SVOD resources and stored, so a later lookup by the
            // same id finds it.
            item = new VHXItem();
            item.vhxId = svodId;
            item.title = getResources().getString(R.string.svod_title);
            item.links_homePage = getResources().getString(R.string.svod_link);
            item.links_buyPage = getResources().getString(R.string.svod_link);
            item.color = ContextCompat.getColor(getContext(), R.color.action_bar_color);
            item.categoriesCount = 0;
            item.store();
        }

        int textColor = getHomeActivity().getToolbarItemsColor(item.color);
        // Branded screens show a hamburger icon, others a back arrow, both tinted to contrast with
        // the item color.
        Drawable back = ContextCompat.getDrawable(getContext(), isBranded ? R.drawable.hamburger : R.drawable.ic_back);
        back.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        toolbar.setBackgroundColor(item.color);
        toolbar.setNavigationIcon(back);
        toolbar.setTitle(item.title);
        toolbar.setTitleTextColor(textColor);
        // Installed as the action bar so onCreateOptionsMenu inflates into this toolbar.
        getHomeActivity().setSupportActionBar(toolbar);
    }

    @Override
    public int getStatusBarColor() {
        return item != null ? item.color : ContextCompat.getColor(getContext(), R.color.black);
    }

    private void initNetworkOverlay() {
        // Starts hidden and fully transparent; showErrorScreen makes it visible and fades it in.
        ViewCompat.setAlpha(networkOverlay, 0f);
        networkOverlay.setVisibility(View.GONE);
        final ImageView image = networkOverlay.findViewById(R.id.wifi_image);
        View button = networkOverlay.findViewById(R.id.refresh_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against repeated taps while a retry is starting.
                BaseActivity.disableMultipleClicks(view);

                AnimationsContainer.FramesSequenceAnimation connectionAnimation = AnimationsContainer.getInstance().createConnectionAnim(image);
                connectionAnimation.start();

                // The connection animation plays on every tap, but browsing restarts only when a
                // network is available.
                if (NetworkHelper.isNetworkAvailable(getContext())) {
                    initBrowse();
                }
            }
        });
    }

    private void initList() {
        // Shared with the scroll listener, which divides the scroll offset by it.
        height = SizeHelper.getWideScreenHeight(getContext());
        overlay = findViewById(R.id.black_overlay);
        overlay.getLayoutParams().height = height;

        // Gives the list an adapter before any data arrives; fetchBrowse(1) replaces it.
        adapter = new BrowseAdapter(getContext(), svodId > 0 ? svodId : item.vhxId);
        adapter.setOnBrowseItemSelectedListener(this);
        loadPageOnScroll.setAdapter(adapter);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(loadPageOnScroll);
        list.setItemViewCacheSize(10);
        list.setClipToPadding(false);
        // Bottom padding equal to the navigation bar height with clipping off lets the last row
        // scroll clear of the bar while rows still draw under it.
        list.setPadding(0, 0, 0, NavigationBarHelper.getNavBarHeight(getContext()));

        ViewCompat.setAlpha(overlay, 0f);

        // The hero banner is used only on phones and only when the resource flag enables it.
        if (!SizeHelper.isTablet(getContext()) && getResources().getBoolean(R.bool.has_hero_image)) {
            header.getLayoutParams().height = height;
            header.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.svod_banner));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        if (loaded) {
            adapter.updateDynamicRows();
        }

        // A rotation since the last pause rebinds all rows, but only once data has loaded.
        if (loaded && lastOrientation != getResources().getConfiguration().orientation) {
            adapter.notifyDataSetChanged();
        }

        // A login change also rebinds rows, even before the first load, and the new state is saved
        // so this runs once per change.
        if (isLoggedInStatus != Preferences.with(getContext()).isLoggedIn()) {
            isLoggedInStatus = Preferences.with(getContext()).isLoggedIn();
            adapter.notifyDataSetChanged();
        }

        // Recorded before the base onResume runs.
        lastOrientation = getResources().getConfiguration().orientation;

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        lastOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onSelectedItem(int position, List<VHXListItem> elements, long collectionID) {
        navigateToVideoDetails(position, elements, collectionID);
    }

    @Override
    public void onNetworkError() {
        showNetworkErrorOverlay();
    }

    public void navigateToVideoDetails(int position, List<VHXListItem> elements, long collectionID) {
        try {
            int color;
            // Non-branded screens use the item color; branded screens use the action bar color.
            if (svodId == 0) {
                color = item.color;
            } else {
                color = ContextCompat.getColor(getContext(), R.color.action_bar_color);
            }

            // position 20 opens the whole collection
            if (position == 20) {
                CollectionFragment fragment = CollectionFragment.newInstance(collectionID, false);
                fragment.getArguments().putInt("color", color);
                fragment.getArguments().putLong("itemId", item.vhxId);
                fragment.getArguments().putLong("productId", svodId > 0 ? svodId : item.vhxId);
                getHomeActivity().navigateToFragment(fragment);
            } else if (elements == null) {
                CollectionFragment fragment = CollectionFragment.newInstance(collectionID, false);
                fragment.getArguments().putInt("color", color);
                fragment.getArguments().putBoolean("hasAbout", false);
                fragment.getArguments().putLong("itemId", item.vhxId);
                fragment.getArguments().putLong("productId", svodId > 0 ? svodId : item.vhxId);
                getHomeActivity().navigateToFragment(fragment);
            } else {
                // A collection element opens that collection with true as its second argument;
                // other element types than collection and video do nothing.
                VHXListItem vhxListItem = elements.get(position);
                if (vhxListItem instanceof VHXCollection) {
                    CollectionFragment fragment = CollectionFragment.newInstance(((VHXCollection) vhxListItem).vhxId, true);
                    fragment.getArguments().putInt("color", color);
                    fragment.getArguments().putLong("itemId", item.vhxId);
                    fragment.getArguments().putLong("productId", svodId > 0 ? svodId : item.vhxId);
                    getHomeActivity().navigateToFragment(fragment);
                } else if (vhxListItem instanceof VHXVideo) {
                    Playlist playlist = new Playlist(elements);
                    // Playlist may hold fewer entries than elements; the difference shifts the
                    // index, e.g. 10 elements, a playlist of 8 and position 5 give index 3.
                    int diff = elements.size() - playlist.size();
                    VideoDetailFragment fragment = VideoDetailFragment.newInstance(playlist, ((VHXVideo) vhxListItem).vhxId, vhxListItem.name, position - diff);
                    fragment.getArguments().putInt("color", color);
                    getHomeActivity().navigateToFragment(fragment);
                }
            }
        } catch (Exception ex) {
            // Any exception, such as an out-of-range position, is printed and the screen stays
            // where it was.
            ex.printStackTrace();
        }
    }
}
