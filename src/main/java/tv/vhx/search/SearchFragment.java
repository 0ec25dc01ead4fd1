/*
 * Runs a two-tab search screen (videos and collections) for one stored item, loaded from the
 * database by an id that a positive svod_id resource overrides. onCreateView loads the item, wires
 * a SearchPagerAdapter and pager, then init styles the toolbar and tabs and sets up the
 * SearchView. A submitted query is stored in lastQuery and run on the current page; selecting a
 * tab re-runs lastQuery on that page. When a search reports zero results, toggleTab flips once to
 * the other tab, guarded by the toggled flag that each new submit or cleared query resets. Picking
 * a result opens a video or collection detail fragment carrying the screen color.
 */
package tv.vhx.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import tv.vhx.BaseFragment;
import tv.vhx.R;
import tv.vhx.api.AnalyticsClient;
import tv.vhx.api.DBManager;
import tv.vhx.collection.CollectionFragment;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.CustomViewPager;
import tv.vhx.util.ToastHelper;
import tv.vhx.video.VideoDetailFragment;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        SearchAdapter.OnSearchItemSelectedListener, SearchAdapter.OnSearchListener {

    /**
     * Argument keys; newInstance only stores ITEM_ID, so COLOR reads as 0 and FROM_PACKAGE as
     * false unless a caller adds them.
     */
    public static final String FROM_PACKAGE = "fromPackage";
    public static final String ITEM_ID = "itemId";
    public static final String COLOR = "color";
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private CustomViewPager pager;
    private SearchPagerAdapter adapter;
    private SearchView searchView;
    private int color;
    private VHXItem item;
    private int svodId;
    /**
     * Last submitted or cleared query, re-run whenever a tab is selected.
     */
    private String lastQuery = "";
    /**
     * True once toggleTab has flipped pages for the current query, so a second empty result cannot
     * flip back and forth.
     */
    private boolean toggled;

    public static SearchFragment newInstance(long itemId) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putLong(ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        inflate(inflater, R.layout.activity_search, container);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        getHomeActivity().setSupportActionBar(toolbar);

        color = getArguments().getInt(COLOR);

        svodId = getResources().getInteger(R.integer.svod_id);
        // A positive svod_id wins; otherwise the ITEM_ID argument is used, defaulting to 0 when
        // absent.
        long itemId = svodId > 0 ? svodId : getArguments().getLong(ITEM_ID, 0);

        item = DBManager.get(VHXItem.class, itemId);

        // Without the item nothing can be searched, so the screen shows a toast, goes back, and
        // returns no view.
        if (item == null) {
            ToastHelper.showToast(getContext(), "Could not load search screen");
            getActivity().onBackPressed();
            return null;
        }

        adapter = new SearchPagerAdapter(getContext(), item, item.isPackage());
        adapter.setOnSearchItemSelectedListener(this);
        adapter.setOnSearchListener(this);

        tabLayout = (TabLayout)findViewById(R.id.tab_bar);
        // The tab bar starts hidden only outside svod mode and when opened from a package;
        // onQueryTextSubmit may reveal it later.
        if (svodId == 0 && getArguments().getBoolean(FROM_PACKAGE, false)) {
            tabLayout.setVisibility(View.GONE);
        }
        pager = (CustomViewPager)findViewById(R.id.search_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final TabLayout.Tab currentTab = tabLayout.getTabAt(position);

                if (currentTab != null) {
                    // Selecting the tab is posted to the main looper so it runs after the page
                    // change finishes; the tab listener then re-runs lastQuery on that page.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            currentTab.select();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        init();
        // Reset after init, so a fresh screen can flip tabs on its first empty result.
        toggled = false;

        AnalyticsClient.sendEvent(getContext(), "view", "search");

        return getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null when onCreateView returned early for a missing item.
        if (adapter != null) {
            // The pager adapter's override rebuilds tablet grids and re-runs the last search of
            // both pages.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (searchView != null) {
            // The keyboard is hidden only if the search view was created; the method returns false
            // whether or not it was.
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        return false;
    }

    private void init() {

        // Toolbar icon and search box colors are derived from the screen color.
        @ColorInt int itemsColor = getHomeActivity().getToolbarItemsColor(color);

        getHomeActivity().setStatusBarColor(color);
        Drawable back = ContextCompat.getDrawable(getContext(), R.drawable.ic_back);
        // Tints the back arrow with the items color and replaces the plain icon set in
        // onCreateView.
        back.setColorFilter(itemsColor, PorterDuff.Mode.MULTIPLY);
        toolbar.setBackgroundColor(color);
        toolbar.setNavigationIcon(back);
        tabLayout.setBackgroundColor(color);

        // Besides moving the pager, each tab selection runs lastQuery on that tab's page, so
        // switching tabs shows results for the same query.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                adapter.search(lastQuery, tab.getPosition());
            }

        });
        TabLayout.Tab videos = tabLayout.newTab().setCustomView(R.layout.search_tab_videos);
        TabLayout.Tab collections = tabLayout.newTab().setCustomView(R.layout.search_tab_collections);
        View customTabView = collections.getCustomView();
        if (customTabView != null) {
            // Collections is marked unselected up front, since the videos tab is added first and
            // starts selected.
            customTabView.setSelected(false);
        }
        tabLayout.addTab(videos);
        tabLayout.addTab(collections);

        SearchManager searchManager = (SearchManager)getContext().getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView)findViewById(R.id.search_view);
        // A white items color gets the search_box background; any other gets search_box_dark.
        searchView.setBackgroundResource(itemsColor == Color.WHITE ? R.drawable.search_box : R.drawable.search_box_dark);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
        if (searchableInfo == null) {
            // A missing searchable only produces a debug toast; the null is still passed to
            // setSearchableInfo.
            ToastHelper.debugToast(getContext(), "searchable not found");
        }
        searchView.setSearchableInfo(searchableInfo);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(this);
        // Focuses the field and forces the keyboard open so typing can start at once.
        searchView.requestFocus();
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Each new query may flip tabs once more on an empty result.
        toggled = false;

        lastQuery = query;
        adapter.search(query, pager.getCurrentItem());

        // For a non-package item the hidden tab bar slides down from its own height above to 0
        // over 400 ms after the first submit.
        if (!item.isPackage() && tabLayout.getVisibility() != View.VISIBLE) {
            tabLayout.setVisibility(View.VISIBLE);
            ViewCompat.setTranslationY(tabLayout, -tabLayout.getHeight());
            ViewCompat.animate(tabLayout).translationY(0).setDuration(400);
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Only clearing the text triggers a search, with the empty string; other typing waits for
        // submit.
        if (newText.isEmpty()) {
            toggled = false;

            lastQuery = newText;
            adapter.search(newText, pager.getCurrentItem());
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public boolean onToolbarOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
        }
        return super.onToolbarOptionsItemSelected(item);
    }

    @ColorInt
    @Override
    public int getStatusBarColor() {
        // The screen color is used when the svod_id resource is 0; otherwise the base class color
        // applies.
        return getResources().getInteger(R.integer.svod_id) == 0 ? color : super.getStatusBarColor();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adapter is set in onCreateView, so this assumes the view was created.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchItemSelected(VHXListItem listItem) {
        if (listItem instanceof VHXVideo) {
            VHXVideo video = (VHXVideo)listItem;
            VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstance(null, video.vhxId, video.title, 0);
            if (item != null) {
                videoDetailFragment.getArguments().putInt(VideoDetailFragment.COLOR_EXTRA, color);
                // Package items open the video without the watchlist option.
                videoDetailFragment.getArguments().putBoolean(VideoDetailFragment.NO_WATCHLIST_EXTRA, item.isPackage());
                if (item.getDomain() != null) {
                    videoDetailFragment.getArguments().putString(VideoDetailFragment.DOMAIN_EXTRA, item.getDomain());
                }
            }
            getHomeActivity().navigateToFragment(videoDetailFragment);
        } else if (listItem instanceof VHXCollection) {
            VHXCollection collection = (VHXCollection)listItem;
            CollectionFragment collectionFragment = CollectionFragment.newInstance(collection.vhxId, false);
            // item is used here without a null check; onCreateView returns early when it is null.
            collectionFragment.getArguments().putLong(ITEM_ID, item.vhxId);
            collectionFragment.getArguments().putInt(CollectionFragment.COLOR_EXTRA, color);
            collectionFragment.getArguments().putInt("from", 1);
            // The product id is svodId when positive, else the screen's item id.
            collectionFragment.getArguments().putLong(CollectionFragment.PRODUCT_ID, svodId > 0 ? svodId : item.vhxId);
            getHomeActivity().navigateToFragment(collectionFragment);
        }
    }

    public void toggleTab() {
        if (!toggled) {
            // Page 0 becomes 1 and 1 becomes 0; onPageSelected then selects the tab, which
            // searches lastQuery there.
            pager.setCurrentItem(1 - pager.getCurrentItem()); // toggles between 1 and 0
            toggled = true;
        }
    }

    @Override
    public void onNetworkError() {
        showNetworkErrorOverlay();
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
    public void onSearch(int count) {
        // Example: on Videos with no hits, the pager moves to Collections and runs the same query;
        // if that is also empty, toggled is already true and it stays.
        if (count == 0) {
            toggleTab();
        }
    }

}
