/*
 * Supplies the ViewPager pages for search: page 0 lists video results and page 1 collection
 * results, each in a RecyclerView backed by its own SearchAdapter. A package item gets only the
 * videos page. Each page is a one-column list on phones and a three-column grid on tablets.
 * Listeners stored through the setters are copied to the SearchAdapter when its page is
 * instantiated, so they must be set before the pager builds pages. search routes a query to the
 * adapter for a page index.
 */
package tv.vhx.search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.vhx.CustomSpanSizeLookup;
import tv.vhx.R;
import tv.vhx.model.VHXItem;
import tv.vhx.util.GridDecoration;
import tv.vhx.util.NavigationBarHelper;
import tv.vhx.util.SizeHelper;

class SearchPagerAdapter extends PagerAdapter {

    private final boolean isPackage;
    private final LayoutInflater inflater;
    private final SearchAdapter videoAdapter;
    /**
     * Built even for packages, though its page is then never shown.
     */
    private SearchAdapter collectionsAdapter;
    private SearchAdapter.OnSearchItemSelectedListener onSearchItemSelectedListener;
    private SearchAdapter.OnSearchListener onSearchListener;
    /**
     * Lists kept so notifyDataSetChanged can replace their layout managers; null until their page
     * is instantiated.
     */
    private RecyclerView videoList;
    private RecyclerView collectionList;
    private final Context context;
    private final boolean isTablet;

    SearchPagerAdapter(Context context, VHXItem item, boolean isPackage) {
        this.isPackage = isPackage;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        isTablet = SizeHelper.isTablet(context);
        videoAdapter = new SearchAdapter(context, item, true);
        collectionsAdapter = new SearchAdapter(context, item, false);

    }

    @Override
    public int getCount() {
        // getCount is 1 for packages, so only position 0 is ever instantiated then.
        return isPackage ? 1 : 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.search_page, container, false);
        RecyclerView list = view.findViewById(R.id.list);

        // Adds the navigation bar height to the layout's own bottom padding, and clipToPadding
        // false lets items scroll under it.
        int paddingBottom = NavigationBarHelper.getNavBarHeight(view.getContext()) + list.getPaddingBottom();
        list.setClipToPadding(false);
        // Tablets get a 28 pixel top inset; phones none.
        list.setPadding(0, isTablet ? 28 : 0, 0, paddingBottom);

        GridLayoutManager manager = new GridLayoutManager(context, isTablet ? 3 : 1);
        list.setLayoutManager(manager);

        // Position 0 is videos; any other position is collections.
        if (position == 0) {
            videoAdapter.setOnSearchItemSelectedListener(onSearchItemSelectedListener);
            videoAdapter.setOnSearchListener(onSearchListener);
            list.setAdapter(videoAdapter);
            videoList = list;
        } else {
            collectionsAdapter.setOnSearchItemSelectedListener(onSearchItemSelectedListener);
            collectionsAdapter.setOnSearchListener(onSearchListener);
            list.setAdapter(collectionsAdapter);
            collectionList = list;
        }
        if (isTablet) {
            // On tablets the span lookup decides how many of the 3 columns each adapter row spans.
            manager.setSpanSizeLookup(new CustomSpanSizeLookup((SearchAdapter)list.getAdapter(), 3));
        }

        list.addItemDecoration(new GridDecoration(container.getContext()));

        list.setClipToPadding(false);
        container.addView(view);

        return view;
    }

    public void search(String query, int position) {
        // Position matches the page index: 0 searches videos, anything else collections.
        if (position == 0) {
            videoAdapter.searchFrom(query);
        } else {
            collectionsAdapter.searchFrom(query);
        }
    }

    public View getMessage() {
        return videoAdapter == null ? null : videoAdapter.getMessage();
    }

    @Override
    public void notifyDataSetChanged() {

        // New three-column managers replace the old ones on tablets, such as after a configuration
        // change.
        if (isTablet) {

            GridLayoutManager videoManager = new GridLayoutManager(context, 3);

            if (videoList != null) {
                videoList.setLayoutManager(videoManager);
                videoManager.setSpanSizeLookup(new CustomSpanSizeLookup(videoAdapter, 3));
            }

            GridLayoutManager collectionsManager = new GridLayoutManager(context, 3);

            if (collectionList != null) {
                collectionList.setLayoutManager(collectionsManager);
                collectionsManager.setSpanSizeLookup(new CustomSpanSizeLookup(collectionsAdapter, 3));
            }

        }

        // Each adapter re-runs its last search so the lists reload with fresh data.
        if (videoAdapter != null) {
            videoAdapter.refreshLastSearch();
        }

        if (collectionsAdapter != null) {
            collectionsAdapter.refreshLastSearch();
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Static labels; the visible tabs use custom layouts set by the fragment.
        return position == 0 ? "VIDEOS" : "COLLECTIONS";
    }

    void setOnSearchItemSelectedListener(SearchAdapter.OnSearchItemSelectedListener onSearchItemSelectedListener) {
        this.onSearchItemSelectedListener = onSearchItemSelectedListener;
    }

    void setOnSearchListener(SearchAdapter.OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }
}
