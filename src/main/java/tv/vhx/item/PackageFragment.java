/*
 * Shows one package, loaded from DBManager by the id in the arguments, as a colored toolbar, a
 * header image and a list of its videos fed by PackageAdapter. onCreateView sets up the views,
 * creates the adapter, applies the layout and then requests the first page. The scroll listener
 * requests further pages near the end of the list and, on phones, fades a black overlay over the
 * header. Selecting a video opens VideoDetailFragment with a playlist of the loaded elements, and
 * the toolbar menu offers sorting and a search limited to this package. A network error shows an
 * overlay and sets a flag so that onResume reloads page 1.
 */
package tv.vhx.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.TextView;

import tv.vhx.BaseFragment;
import tv.vhx.CustomSpanSizeLookup;
import tv.vhx.R;
import tv.vhx.api.AnalyticsClient;
import tv.vhx.api.DBManager;
import tv.vhx.browse.HomeActivity;
import tv.vhx.model.VHXItem;
import tv.vhx.search.SearchFragment;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.SizeHelper;
import tv.vhx.video.VideoDetailFragment;
import tv.vhx.video.playback.Playlist;

public class PackageFragment extends BaseFragment implements PackageAdapter.OnPackageItemSelectedListener {

    public static final String PACKAGE_ID_EXTRA = "packageId";

    private PackageAdapter adapter;
    private int height;
    private VHXItem item;
    private TextView title;
    private Toolbar toolbar;
    private boolean hadNetworkError;
    private View overlay;
    /**
     * Paging state lives in this listener: fetchingPage starts true and turns false only once the
     * loaded count grows past previousTotal, so only one page request is in flight at a time.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        private int previousTotal = 0;
        private int totalItemCount;
        private boolean fetchingPage = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!SizeHelper.isTablet(getContext())) {
                float scrollOffset = recyclerView.computeVerticalScrollOffset();
                // Alpha is the scroll offset divided by the header height, so 200 px scrolled over
                // a 400 px header gives 0.5 and the overlay darkens as the header scrolls away.
                ViewCompat.setAlpha(overlay, scrollOffset / height);
            }

            // Skips paging until the adapter is attached to this list and its first page has
            // arrived.
            if (adapter == null || adapter != recyclerView.getAdapter() || adapter.isStillLoading())
                return;

            // Counts loaded elements only, not the header or section rows.
            totalItemCount = adapter.getElementsSize();

            if (fetchingPage) {
                if (totalItemCount > previousTotal) {
                    fetchingPage = false;
                    previousTotal = totalItemCount;
                }
            }
            int visibleItemCount = recyclerView.getChildCount();
            int firstVisibleItem = getFirstVisibleItem(recyclerView);
            int visibleThreshold = 5;
            // Fetches when the items left fit within five of the first visible position: 20
            // loaded, 6 visible and a first visible position of 10 give 14 <= 15, so the next page
            // is requested.
            if (!fetchingPage && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                fetchingPage = true;
                fetchNextPage();
            }
        }

        private int getFirstVisibleItem(RecyclerView recyclerView) {
            // The cast holds for both layout managers that setListMargins installs, because
            // GridLayoutManager extends LinearLayoutManager.
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        private void fetchNextPage() {
            adapter.fetchNextPage();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate(inflater, R.layout.activity_package, container);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        getHomeActivity().setSupportActionBar(toolbar);


        AnalyticsClient.sendEvent(getContext(), "view", "collection");

        // init and getStatusBarColor allow for this lookup returning null.
        item = DBManager.get(VHXItem.class, getArguments().getLong(PackageFragment.PACKAGE_ID_EXTRA));
        title = (TextView) findViewById(R.id.toolbar_title);

        RecyclerView list = (RecyclerView) findViewById(R.id.package_list);
        // The same height sizes the header row, the header image and the overlay, and scales the
        // overlay alpha in the scroll listener.
        height = SizeHelper.getWideScreenHeight(getContext());

        boolean isTablet = SizeHelper.isTablet(getContext());
        // Only phones size a header image and an overlay to height; on tablets overlay stays null,
        // and the scroll listener checks isTablet before it touches the overlay.
        if (!isTablet) {
            ImageView headerImage = (ImageView) findViewById(R.id.package_header_image);
            overlay = findViewById(R.id.black_overlay);
            ViewGroup.LayoutParams params = headerImage.getLayoutParams();
            params.height = height;
            headerImage.setLayoutParams(params);
            params = overlay.getLayoutParams();
            params.height = height;
            overlay.setLayoutParams(params);
            ImageHelper.loadSync(headerImage, item.thumbnail_medium, false);
        } else {
            // Lets items draw into the padding that setListMargins adds.
            list.setClipToPadding(false);
        }

        init();

        // The adapter is created after item is loaded, and its listener is set before setAdapter
        // because cell holders copy the listener when they are created.
        adapter = new PackageAdapter(getContext(), item, height);
        adapter.setOnPackageItemSelectedListener(this);
        list.setAdapter(adapter);
        // The package's videosCount caps how far PackageAdapter.fetchNextPage keeps fetching.
        adapter.setTotalElements(item.videosCount);

        list.addOnScrollListener(onScrollListener);

        // refreshLayout needs the adapter, and it installs the layout manager that the scroll
        // listener casts.
        refreshLayout();

        // Loads page 1, since the adapter's page counter starts at 0.
        adapter.fetchNextPage();

        return getRootView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager and padding for the new orientation.
        refreshLayout();
    }

    private void refreshLayout() {
        adapter.notifyDataSetChanged();
        setListMargins();
    }

    private void setListMargins() {
        RecyclerView list = (RecyclerView) findViewById(R.id.package_list);
        Context ctx = getContext();
        if (list != null) {
            boolean portrait = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Tablets use a grid of 3 columns in portrait and 4 in landscape, and
            // CustomSpanSizeLookup gets the same count; phones get a single-column
            // LinearLayoutManager.
            GridLayoutManager manager = new GridLayoutManager(ctx, portrait ? 3 : 4);
            manager.setSpanSizeLookup(new CustomSpanSizeLookup(adapter, portrait ? 3 : 4));

            list.setLayoutManager(SizeHelper.isTablet(ctx)? manager : new LinearLayoutManager(ctx));

            // The side margin is 10 in tablet portrait, 34 in tablet landscape and 0 on phones,
            // converted by SizeHelper.getPixels; the top padding of 10 is passed as raw pixels.
            float margin = SizeHelper.isTablet(ctx)?
                    (portrait ? 10 : 34) :
                    0;
            int sidePadding = SizeHelper.getPixels(ctx, margin);

            list.setPadding(sidePadding, 10, sidePadding, 0);
        }
    }

    @Override
    public int getStatusBarColor() {
        // Falls back to black when the package was not found.
        return item == null ? ContextCompat.getColor(getContext(), R.color.black) : item.color;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a reported network error the list reloads from page 1 on return, and the flag is
        // cleared so this happens once per error.
        if (adapter != null && hadNetworkError) {
            adapter.fetchPage(1);
            hadNetworkError = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any existing items before this fragment's list menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_content_list, menu);

        // Passes -1 when no package is loaded; the returned color tints the cast, search and
        // filter icons.
        int color = getHomeActivity().getToolbarItemsColor(this.item == null ? -1 : this.item.color);

        HomeActivity homeActivity = getHomeActivity();

        if (homeActivity != null) {
            homeActivity.setUpMediaRouteButton(menu, R.id.action_list_cast, color);
        }

        MenuItem menuItem = menu.findItem(R.id.action_list_search);
        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_search);
        // MULTIPLY tints the icon with the toolbar item color.
        icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        menuItem.setIcon(icon);

        menuItem = menu.findItem(R.id.action_list_filter);
        icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_filter);
        icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        menuItem.setIcon(icon);
    }

    @Override
    public boolean onToolbarOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getHomeActivity().onBackPressed();
                break;
            case R.id.action_list_filter:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppThemeLightDialogAlert);
                builder.setTitle(R.string.sort_by)
                        .setSingleChoiceItems(R.array.sort_playlist_options, adapter.getSortIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                adapter.sortBy(which);
                                // The dismissal waits 200 ms on a Handler, so the dialog stays up
                                // briefly after the new sort is applied.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 200);
                            }
                        });
                builder.show();
                break;
            case R.id.action_list_search:
                Bundle args = new Bundle();
                // The search is limited to this package and uses its color; FROM_PACKAGE tells
                // SearchFragment it was opened from a package.
                args.putLong(SearchFragment.ITEM_ID, this.item.vhxId);
                args.putInt(SearchFragment.COLOR, this.item.color);
                args.putBoolean(SearchFragment.FROM_PACKAGE, true);

                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setArguments(args);

                getHomeActivity().navigateToFragment(searchFragment);
                break;
            default:
                return super.onToolbarOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onBackPressed() { return false; }

    private void init() {
        // Without a package the toolbar keeps its default look.
        if (item == null) {
            return;
        }

        int color = item.color;

        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_back);
        icon.setColorFilter(getHomeActivity().getToolbarItemsColor(color), PorterDuff.Mode.MULTIPLY);

        toolbar.setBackgroundColor(color);
        toolbar.setNavigationIcon(icon);
        getHomeActivity().setStatusBarColor(color);
        title.setText(item.title);

        int itemColor = getHomeActivity().getToolbarItemsColor(color);
        title.setTextColor(itemColor);
    }

    @Override
    public void onPackageItemSelected(VHXItem item, int position) {
        // The playlist holds every element loaded so far, and position is the tapped element's
        // index in it.
        VideoDetailFragment fragment = VideoDetailFragment.newInstance(new Playlist(adapter.getElements()), item.vhxId, item.title, position);
        // Relies on newInstance having created an arguments bundle, which then receives the color
        // and the no-watchlist flag.
        fragment.getArguments().putInt(VideoDetailFragment.COLOR_EXTRA, item.color);
        fragment.getArguments().putBoolean(VideoDetailFragment.NO_WATCHLIST_EXTRA, true);
        getHomeActivity().navigateToFragment(fragment);
    }

    @Override
    public void onNetworkError() {
        showNetworkErrorOverlay();
        // onResume reads this to reload the first page.
        hadNetworkError = true;
    }
}
