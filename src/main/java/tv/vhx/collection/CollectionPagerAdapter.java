/*
 * Backs a pager for a collection screen with one or two tabs: the first holds a RecyclerView of
 * the collection's items or episodes, and the optional second shows the collection's HTML
 * description. Items come first from DBManager (a season, or sub-collections). For the Continue
 * Watching and Watchlist lists they come from the managers' caches, followed by a request for the
 * first page. Scrolling then drives further pages through fetchPage and FetchCallback, which store
 * each page on a background thread, hand it to the browse adapter and advance the shared page
 * counter. The list, its views and the browse adapter exist only after instantiateItem has built
 * the first tab, so the public methods that touch them depend on that order.
 */
package tv.vhx.collection;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.BaseAdapter;
import tv.vhx.CustomSpanSizeLookup;
import tv.vhx.LoadPageOnScroll;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListHolder;
import tv.vhx.api.ListReceiver;
import tv.vhx.api.RestClient;
import tv.vhx.model.BaseModel;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.util.SizeHelper;
import tv.vhx.watching.ContinueWatchingManager;
import tv.vhx.watchlist.WatchlistManager;

public class CollectionPagerAdapter extends PagerAdapter {
    private final VHXCollection collection;
    private final LayoutInflater inflater;
    private final boolean hasHeader;
    private final Context context;
    /**
     * Last page appended by a FetchCallback. It starts at 1 and is reset to 1 whenever the scroll
     * listener is rebuilt, so the next scroll-triggered fetch asks for page 2.
     */
    private int page = 1;
    private CollectionBrowseAdapter browseAdapter;
    private LoadPageOnScroll onScroll;
    private RecyclerView list;
    private View seasonHeader;
    private TextView seasonButton;
    private TextView about;
    /**
     * Allows one automatic retry. Each scroll-triggered fetch sets it and the first failure clears
     * it, so a second failure in a row is not retried; every FetchCallback shares it.
     */
    private boolean retry;
    private OnCollectionItemSelectedListener onCollectionItemSelectedListener;
    private final boolean hasAbout;
    private long productId;

    public CollectionPagerAdapter(Context context, long productId, VHXCollection collection, boolean hasHeader, boolean hasAbout) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.productId = productId;
        this.collection = collection;
        this.hasHeader = hasHeader;
        this.hasAbout = hasAbout;
        this.context = context;
        this.retry = true;
    }

    @Override
    public int getCount() {
        // The About tab exists only when hasAbout is set; position 0 is always the list tab.
        return hasAbout ? 2 : 1;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the inflated page view itself as the key, so an identity
        // comparison is enough.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v;

        if (position == 0) {
            v = inflater.inflate(R.layout.collection_list, container, false);

            // A new browse adapter is made each time this tab is built and the listener is copied
            // in here, so setOnCollectionItemSelectedListener must be called before this to take
            // effect.
            browseAdapter = new CollectionBrowseAdapter(v.getContext(), collection);

            browseAdapter.setOnCollectionItemSelectedListener(onCollectionItemSelectedListener);

            list = v.findViewById(R.id.collection_list);

            // Runs before seasonButton is looked up; the null check on seasonButton in
            // positionSeasonButton keeps this first call harmless.
            setListMargins();

            list.setAdapter(browseAdapter);
            list.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // A series with a season header (itemsCount other than 1) gets only bottom
                    // spacing of 24 on tablets or 16 on phones; every other list gets 8 above and
                    // 16 or 8 below.
                    if (collection.getCollectionType() == VHXCollection.CollectionType.SERIES && collection.itemsCount != 1) {
                        outRect.bottom = SizeHelper.getPixels(view.getContext(), SizeHelper.isTablet(view.getContext()) ? 24 : 16);
                    } else {
                        outRect.top = SizeHelper.getPixels(view.getContext(), 8);
                        outRect.bottom = SizeHelper.getPixels(view.getContext(), SizeHelper.isTablet(view.getContext()) ? 16 : 8);
                    }
                }
            });
            list.getItemAnimator().setChangeDuration(0);
            seasonHeader = v.findViewById(R.id.collection_season_header);
            seasonButton = v.findViewById(R.id.collection_season_button);
            // INVISIBLE keeps the header's space reserved until onSeasonLoadedEvent shows it.
            seasonHeader.setVisibility(View.INVISIBLE);

            if (collection.getCollectionType() == VHXCollection.CollectionType.SERIES && collection.itemsCount != 1) {
                positionSeasonButton();
            } else {
                seasonHeader.setVisibility(View.GONE);
                seasonHeader.getLayoutParams().height = SizeHelper.getPixels(context, 0);
            }

            if (collection.getCollectionType() == VHXCollection.CollectionType.SERIES) {
                // Loads the season index saved in Preferences for this collection, starting at
                // page 1.
                DBManager.loadSeason(browseAdapter, productId, collection, Preferences.with(context).getSelectedSeason(collection.vhxId), 1);

                // With itemsCount of 1 there is nothing to choose, so the chevron is hidden and
                // the header ignores taps.
                if (collection.itemsCount == 1) {
                    View chevron = v.findViewById(R.id.collection_season_chevron);
                    chevron.setVisibility(View.GONE);
                    seasonHeader.setClickable(false);
                    seasonHeader.setOnClickListener(null);
                }
            } else {
                loadCollectionItems();
            }

            addOnScrollToList();

        } else {
            v = inflater.inflate(R.layout.package_video_description_tab, container, false);

            about = v.findViewById(R.id.video_detail_description);

            // The description is parsed as HTML, and LinkMovementMethod makes its links tappable.
            about.setText(Html.fromHtml(collection.description));
            about.setMovementMethod(LinkMovementMethod.getInstance());

            updateAboutPosition();
        }
        container.addView(v);
        return v;
    }

    /**
     * Any earlier listener is removed first, so only one listener fetches pages for the list.
     * Paging restarts at 1 because a new season or load begins from its first page.
     */
    private void addOnScrollToList() {
        if (onScroll != null) {
            list.removeOnScrollListener(onScroll);
        }

        page = 1;

        onScroll = new LoadPageOnScroll(browseAdapter) {
            @Override
            public void fetchNextPage() {
                CollectionPagerAdapter.this.retry = true;
                // Passes the last loaded page, and fetchPage asks for the one after it; with page
                // at 1, page 2 is requested.
                CollectionPagerAdapter.this.fetchPage(CollectionPagerAdapter.this.page);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        list.addOnScrollListener(onScroll);
    }

    /**
     * Requests page + 1 of the collection's items, or of the selected season's items when seasons
     * is non-null. Nothing is requested when that URL is null.
     */
    private void fetchPage(int page) {
        String url = collection.getItemsUrl();

        if (collection.seasons != null) {
            url = collection.seasons.get(Preferences.with(context).getSelectedSeason(collection.vhxId)).getItemsUrl();
        }

        if (url != null) {
            // Removes the stored base URL and the one character after it, leaving a relative path;
            // the items URL must begin with that base URL for this cut to be right.
            url = url.substring(Preferences.with(context).getBaseUrl().length() + 1);

            // Makes sure the path carries a '?' even when it had no query part.
            if (!url.contains("?")) {
                url = url + "?";
            }

            int newPage = page + 1;

            // A FetchCallback with a page above 1 appends its results and, on success, moves page
            // forward.
            RestClient.getApiService().getBrowseItems(url, newPage, new FetchCallback<>(browseAdapter, collection, newPage));
        }
    }

    /**
     * A positive vhxId means sub-collections are loaded from the database, with the total taken
     * from itemsCount. IDs -1 and -2 show the cached list at once and then request page 1 from the
     * network.
     */
    public void loadCollectionItems() {
        if (collection.vhxId > 0) {
            DBManager.loadSubCollections(browseAdapter, productId, collection, 1);
            browseAdapter.setTotalElements(collection.itemsCount);
        } else {
            ListHolder<VHXListItem> holder = null;
            if (collection.vhxId == -1) {
                // Continue Watching
                holder = ContinueWatchingManager.instance().getContinueWatchingCache();
            } else if (collection.vhxId == -2) {
                // Watchlist
                holder = WatchlistManager.instance().getWatchlistCache();
            }

            // holder stays null for other non-positive IDs or when a manager returns no cache; the
            // list then waits for the request below.
            if (holder != null) {
                browseAdapter.setElements(holder.elements, true);
                browseAdapter.setTotalElements(holder.total);
            }

            // No null check here, unlike fetchPage: getItemsUrl must return a URL that starts with
            // the base URL.
            String url = collection.getItemsUrl().substring(Preferences.with(context).getBaseUrl().length() + 1);

            if (!url.contains("?")) {
                url = url + "?";
            }

            RestClient.getApiService().getBrowseItems(url, 1, new DBManager.FetchListCallback<>(browseAdapter, collection, 1));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is titled Episodes for a series and Browse otherwise; any other position is
        // About.
        return position == 0 ? collection.getCollectionType() == VHXCollection.CollectionType.SERIES ? "Episodes" : "Browse" : "About";
    }

    /**
     * Needs the list tab built and collection.seasons non-null, since season is an index into that
     * list. Rebuilding the scroll listener resets paging before the new season's first page loads.
     */
    public void setSeason(int season) {
        addOnScrollToList();
        list.scrollToPosition(0);

        DBManager.loadSeason(browseAdapter, productId, collection, season, 1);

        seasonButton.setText(collection.seasons.get(season).name);
    }

    /**
     * Delegates to the browse adapter, so the list tab must already exist.
     */
    public void sortBy(int which) {
        browseAdapter.sortBy(which);
    }

    public int getSortIndex() {
        return browseAdapter.getSortIndex();
    }

    /**
     * Shows the season header for a series with itemsCount above 0. The label is the season's name
     * when seasons is held; otherwise it is built from the zero-based saved index, so index 0
     * gives Season 1.
     */
    public void onSeasonLoadedEvent() {
        if ("series".equals(collection.type) && collection.itemsCount > 0) {
            if (collection.seasons != null) {
                seasonButton.setText(collection.seasons.get(Preferences.with(context).getSelectedSeason(collection.vhxId)).name);
            } else {
                seasonButton.setText("Season " + (Preferences.with(context).getSelectedSeason(collection.vhxId) + 1));
            }
            seasonHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also refreshes the item list and reapplies the layout manager and padding, so calling it
     * after an orientation change applies the new column count and spacing.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (browseAdapter != null) {
            browseAdapter.notifyDataSetChanged();
        }

        setListMargins();
        updateAboutPosition();
    }

    private void setListMargins() {
        if (list != null) {
            boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Tablets get a grid of 3 columns in portrait or 4 in landscape, with the same count
            // passed to CustomSpanSizeLookup. Phones get a single-column LinearLayoutManager.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, portrait ? 3 : 4);
            gridLayoutManager.setSpanSizeLookup(new CustomSpanSizeLookup(browseAdapter, (!portrait ? 4 : 3)));
            list.setLayoutManager(!SizeHelper.isTablet(context) ? new LinearLayoutManager(context) : gridLayoutManager);

            // Side padding is 16 in portrait or 34 in landscape on tablets, and 11 on phones, all
            // converted by SizeHelper.getPixels.
            int padding = SizeHelper.getPixels(context,
                            SizeHelper.isTablet(context)
                                    ? portrait ? 16 : 34
                                    : 11);

            list.setPadding(padding, 0, padding, 0);

            positionSeasonButton();
        }
    }

    /**
     * On tablets only, indents the season button by 40 in landscape or 20 in portrait and gives
     * the header a top padding of -24 in both orientations.
     */
    private void positionSeasonButton() {
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (SizeHelper.isTablet(context) && seasonButton != null) {
            if (!portrait) {
                seasonButton.setPadding(SizeHelper.getPixels(context, 40), 0, 0, 0);
                seasonHeader.setPadding(0, SizeHelper.getPixels(context, -24), 0, 0);
            } else {
                seasonButton.setPadding(SizeHelper.getPixels(context, 20), 0, 0, 0);
                seasonHeader.setPadding(0, SizeHelper.getPixels(context, -24), 0, 0);
            }
        }
    }

    /**
     * On tablets only, gives the About text side padding of 24 in landscape or 8 in portrait;
     * about stays null until that tab is built.
     */
    private void updateAboutPosition() {
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (SizeHelper.isTablet(context) && hasAbout && about != null) {
            if (!portrait) {
                int padding = SizeHelper.getPixels(context, 24);
                about.setPadding(padding, 0, padding, 0);
            } else {
                int padding = SizeHelper.getPixels(context, 8);
                about.setPadding(padding, 0, padding, 0);
            }
        }
    }

    public void setOnCollectionItemSelectedListener(OnCollectionItemSelectedListener onCollectionItemSelectedListener) {
        this.onCollectionItemSelectedListener = onCollectionItemSelectedListener;
    }

    /**
     * Handles one page of items for receiver. Page 1 replaces the stored and shown items, while
     * later pages append and move the pager's page counter forward.
     */
    public class FetchCallback<T extends BaseModel> implements Callback<ListHolder<T>> {
        private final ListReceiver receiver;
        private final BaseModel owner;
        private final int page;
        private final boolean reset;
        /**
         * Running position for stored elements, starting at (page - 1) * 50, so page 3 starts at
         * 100 and positions follow on across pages of 50.
         */
        private int itemCount = 0;

        public FetchCallback(ListReceiver receiver, BaseModel owner, int page) {
            this.receiver = receiver;
            this.owner = owner;
            this.page = page;
            this.reset = page == 1;
            this.itemCount = (page - 1) * 50;
        }

        @Override
        public void success(final ListHolder<T> holder, Response response) {
            final List<T> elements = holder.elements;
            // A stored user ID of "0" is replaced with one taken from the response headers.
            if (receiver != null && Preferences.with(receiver.getContext()).getUserID().equals("0")) {
                Preferences.with(receiver.getContext()).setUserID(response.getHeaders());
            }

            // Database work runs on a new thread, and the receiver is updated from that thread
            // once storing ends.
            Thread dbthread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Only the first page clears old rows: those of the owning collection,
                        // those of the owning item, or the whole library when the owner is neither
                        // and the first element is a VHXItem.
                        if (reset) {
                            if (owner instanceof VHXCollection) {
                                DBManager.cleanUp((VHXCollection) owner);
                            } else if (owner instanceof VHXItem) {
                                DBManager.cleanUp((VHXItem) owner, false);
                            } else if (!elements.isEmpty() && elements.get(0) instanceof VHXItem) {
                                DBManager.cleanUpLibrary();
                            }
                        }

                        // The whole page is stored in one transaction; endTransaction in finally
                        // closes it even when a store throws.
                        ActiveAndroid.beginTransaction();
                        try {
                            for (T element : elements) {
                                element.setOwner(owner);
                                element.position = itemCount++;
                                element.store();
                            }

                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (receiver != null) {
                        if (reset) {
                            receiver.setElements(elements, false);
                        } else {
                            receiver.addElements(elements);
                            // Set only after a later page is appended, so the next fetchNextPage
                            // asks for the page after this one.
                            CollectionPagerAdapter.this.page = page;
                        }
                        if (receiver instanceof BaseAdapter) {
                            ((BaseAdapter) receiver).setTotalElements(holder.total);
                        }
                    }
                }
            };
            dbthread.start();
        }

        @Override
        public void failure(RetrofitError error) {
            // With a receiver, one retry is made if the shared flag allows it, and later failures
            // are dropped until fetchNextPage sets the flag again. Without a receiver the error is
            // only printed.
            if (receiver != null) {
                if (retry) {
                    retry = false;
                    // fetchPage requests the page after the one given, so step back to retry this page
                    fetchPage(page - 1);
                }
            } else {
                error.printStackTrace();
            }
        }
    }

    /**
     * Callbacks from the list tab: a selected item with its position and the list it came from,
     * and a network error.
     */
    interface OnCollectionItemSelectedListener {
        void onItemSelected(int position, List<VHXListItem> collectionItems);
        void onNetworkError();
    }

}
