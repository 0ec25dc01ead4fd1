/*
 * Shows the user's library as a paged list: a vertical list on phones, and a grid on tablets with
 * 3 columns in portrait or 4 in landscape. The view builds a HomeAdapter with this fragment as its
 * listener and sets up the toolbar. Page 1 loads on every resume, and scrolling asks DBManager for
 * later pages into the same adapter. A tap opens a package screen or a browse screen depending on
 * the item type, and network failures show an overlay. Rotation rebuilds the layout manager and
 * padding without recreating the view.
 */
package tv.vhx.home;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.vhx.BaseFragment;
import tv.vhx.CustomSpanSizeLookup;
import tv.vhx.LoadPageOnScroll;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.browse.BrowseFragment;
import tv.vhx.browse.HomeActivity;
import tv.vhx.item.PackageFragment;
import tv.vhx.model.VHXItem;
import tv.vhx.util.SizeHelper;

public class LibraryFragment extends BaseFragment implements HomeAdapter.OnHomeItemSelectedListener {

    private HomeAdapter adapter;






    /**
     * The arguments bundle is empty but non-null, so getArguments() is non-null in onResume.
     */
    public static LibraryFragment newInstance() {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so that onCreateOptionsMenu runs and adds the menu and cast button.
        setHasOptionsMenu(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate(inflater, R.layout.fragment_library, container);

        adapter = new HomeAdapter(getContext());
        adapter.setOnHomeItemSelectedListener(this);

        //toolbar
        int color = getHomeActivity().getToolbarItemsColor(Color.BLACK);
        Drawable hamburgerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.hamburger);
        // Tints the hamburger with the same color onCreateOptionsMenu uses for menu items.
        hamburgerDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(hamburgerDrawable);
        // An empty title leaves only the icons on the toolbar.
        toolbar.setTitle("");
        getHomeActivity().setSupportActionBar(toolbar);

        //list
        RecyclerView list = (RecyclerView) findViewById(R.id.home_list);
        list.setAdapter(adapter);
        list.addOnScrollListener(new LoadPageOnScroll(adapter) {
            // Starts at 1 because onResume loads page 1; each fetch pre-increments and so requests
            // 2, 3 and so on. A new view gets a new listener, and the count starts over.
            int page = 1;

            @Override
            public void fetchNextPage() {
                DBManager.loadLibrary(adapter, ++page);
            }
        });

        // Must run after the adapter field is assigned, because the span lookup built in
        // setListMargins uses it.
        refreshLayout();

        return getRootView();
    }

    private void refreshLayout() {
        setListMargins();
        adapter.notifyDataSetChanged();
    }

    private void setListMargins() {
        RecyclerView list = (RecyclerView) findViewById(R.id.home_list);
        Context context = getContext();

        // Skips everything when the list view is not found.
        if (list != null) {

            boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // The grid is always built but only installed on tablets; its span lookup gets the
            // same column count.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, portrait ? 3 : 4);
            gridLayoutManager.setSpanSizeLookup(new CustomSpanSizeLookup(adapter, portrait ? 3 : 4));
            list.setLayoutManager(SizeHelper.isTablet(context) ? gridLayoutManager : new LinearLayoutManager(context));

            // The padding is 10 in portrait and 24 in landscape on tablets, and 0 on phones,
            // passed through getPixels. The bottom padding stays as it is.
            int pixels = SizeHelper.getPixels(context, SizeHelper.isTablet(context) ? (portrait ? 10 : 24) : 0);
            list.setPadding(pixels, pixels, pixels, list.getPaddingBottom());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads page 1 into the same adapter each time the fragment resumes.
        if (!DBManager.loadLibrary(adapter, 1) && getArguments() != null) {
            getArguments().getBoolean("loadFailed", false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the columns and padding for the new orientation and redraws the existing
        // adapter data.
        refreshLayout();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so only this menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);

        int color = getHomeActivity().getToolbarItemsColor(Color.BLACK);
        HomeActivity activity = getHomeActivity();

        if (activity != null) {
            activity.setUpMediaRouteButton(menu, R.id.action_cast, color);
        }
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(getContext(), R.color.black);
    }

    @Override
    public boolean onBackPressed() {
        return false;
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
    public void onHomeItemSelected(VHXItem item) {
        HomeActivity activity = getHomeActivity();
        BaseFragment fragment;
        Bundle bundle = new Bundle();

        // Packages open PackageFragment under the "packageId" key, and other items open
        // BrowseFragment under its VHX_ITEM_ID key. Both carry vhxId.
        if (item.isPackage()) {
            bundle.putLong("packageId", item.vhxId);
            fragment = new PackageFragment();
        } else {
            bundle.putLong(BrowseFragment.VHX_ITEM_ID, item.vhxId);
            fragment = new BrowseFragment();
        }

        fragment.setArguments(bundle);

        activity.navigateToFragment(fragment);
    }

    @Override
    public void onNetworkError() {
        // Reached through HomeAdapter.onError.
        showNetworkErrorOverlay();
    }
}
