/*
 * Builds a leanback TV home screen of card rows from the streaming API. If no public token is
 * stored it fetches one first, then requests the first page of browse collections, stores them,
 * and posts a staggered item request per collection, each filling its own CardViewAdapter. Once
 * every counted list has replied, the rows are built in one pass: continue watching, my list, each
 * non-empty collection, then a settings row. For logged-in users, onResume also requests the
 * continue-watching and watchlist rows, which are added, refreshed or removed at the top. The
 * parallel lists indexed by row id, the loaded/browseSize counters and the paused flag tie these
 * callbacks together.
 */
package tv.vhx.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.app.BrowseFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListHolder;
import tv.vhx.api.ListReceiver;
import tv.vhx.api.RestClient;
import tv.vhx.api.TokenHolder;
import tv.vhx.model.BaseModel;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.tv.presenter.IconHeaderItemPresenter;
import tv.vhx.tv.presenter.SettingsPresenter;
import tv.vhx.util.LoggerHelper;
import tv.vhx.watchlist.WatchlistManager;

public class TVBrowseFragment extends BrowseFragment {

    /**
     * Number of item-list replies checkIfCompleted waits for before building rows; browseCallback
     * recounts it for each browse reply.
     */
    private int browseSize;

    /**
     * browseAdapters, headerNames and collections are filled together in fetchList, so one index
     * names the same collection in all three; that index is also the ListRow id the click listener
     * looks up.
     */
    private final ArrayList<CardViewAdapter> browseAdapters = new ArrayList<CardViewAdapter>();
    private final ArrayList<String> headerNames = new ArrayList<String>();
    private ArrayObjectAdapter mCategoryRowAdapter;
    private CardViewAdapter continueWatchingAdapter;
    private CardViewAdapter myListAdapter;
    private VHXCollection continueWatchingCollection;
    private VHXCollection myListCollection;

    private VHXItem item;

    /**
     * Count of successful item-list replies in the current fetch; reset to 0 by a first-page
     * fetchBrowse.
     */
    private int loaded = 0;
    private final List<VHXCollection> collections = new ArrayList<VHXCollection>();

    private Timer mBackgroundTimer;

    private ListRow continueWatchingRow;
    private ListRow myListRow;

    /**
     * True between onPause and the end of the next onResume; while set, rows are not built and no
     * settings row is appended.
     */
    private boolean paused;

    private Toast errorToast;
    /**
     * Login state at the last pause (or at creation), compared in onResume to detect a login or
     * logout in between.
     */
    private boolean wasLoggedIn;

    /**
     * Cap on cards per row, applied to every CardViewAdapter made here.
     */
    private final int MAX_CELLS = 10;
    /**
     * Gap in milliseconds between the per-collection item requests posted by browseCallback.
     */
    private final int REQUEST_DELAY = 300;

    @SuppressLint("ShowToast")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(null);

        this.wasLoggedIn = Preferences.with(getActivity()).isLoggedIn();
        this.errorToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        setupUIElements();
        setupEventListeners();

        // Pairs with startEntranceTransition in checkIfCompleted, so the entrance animation runs
        // only after the rows have been built.
        prepareEntranceTransition();

        mCategoryRowAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mCategoryRowAdapter);

        updateRecommendations();

        initItemData();

        // A browse request needs a public token, so without one tokenCallback fetches it and then
        // starts fetchBrowse(1) itself.
        if (!Preferences.with(getActivity()).hasToken()) {
            Map<String, String> map = RestClient.getTokenMap(getActivity());
            RestClient.getApiService().fetchToken(map, tokenCallback);
        } else {
            fetchBrowse(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The continue-watching request runs after 300 ms and the watchlist update after 600 ms;
        // both callbacks insert their rows only if other rows are already showing.
        if (Preferences.with(getActivity()).isLoggedIn()) {
            final long svodId = getResources().getInteger(R.integer.svod_id);
            final String continueWatchingURI = "https://api.streaming.example/products/" + svodId ;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RestClient.getApiService().getWatching(continueWatchingURI, continueWatchingCallback);
                }
            }, 300);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WatchlistManager.instance().updateWatchlist(svodId, myListCallback);
                }
            }, 600);
        }

        // After a login or logout, every row is redrawn and the settings row is rebuilt so it
        // reflects the new state.
        if (this.wasLoggedIn != Preferences.with(getActivity()).isLoggedIn()) {
            mCategoryRowAdapter.notifyArrayItemRangeChanged(0, mCategoryRowAdapter.size());
            updateSettingsRow();
        }

        // checkIfCompleted skips building rows while paused, so a fetch that completed during a
        // pause leaves the screen empty; this restarts the token or browse chain in that case.
        if (this.paused && mCategoryRowAdapter.size() == 0) {
            if (!Preferences.with(getActivity()).hasToken()) {
                Map<String, String> map = RestClient.getTokenMap(getActivity());
                RestClient.getApiService().fetchToken(map, tokenCallback);
            } else {
                fetchBrowse(1);
            }
        }

        // Cleared only at the end, so the updateSettingsRow call above still sees paused as true
        // and can only replace an existing settings row, never append a second one.
        this.paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        this.paused = true;
        // Saved here so the next onResume can tell whether the login state changed while away.
        this.wasLoggedIn = Preferences.with(getActivity()).isLoggedIn();
    }

    @Override
    public void onDestroy() {
        if (mBackgroundTimer != null) {
            mBackgroundTimer.cancel();
            mBackgroundTimer = null;
        }
        super.onDestroy();
    }

    /**
     * On success stores the token and the freemium flag from resources, then starts the first
     * browse page; on failure shows the error screen.
     */
    private final Callback<TokenHolder> tokenCallback = new Callback<TokenHolder>() {
        @Override
        public void success(TokenHolder tokenHolder, Response response) {
            Preferences.with(getActivity()).setPublicToken(tokenHolder);
            Preferences.with(getActivity()).setFreemiumEnabled(getResources().getBoolean(R.bool.is_freemium));
            fetchBrowse(1);
        }

        @Override
        public void failure(RetrofitError error) {
            showError();
            error.printStackTrace();
        }
    };

    private void setupUIElements() {
        // Badge, when set, takes precedent over title
        setBadgeDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.browse_banner));

        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // set fastLane (or headers) background color
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.menu_color));
        // set search icon color
        setSearchAffordanceColor(ContextCompat.getColor(getActivity(), R.color.search_color));

        // set headers
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                // Every header, whatever its item, is drawn by a fresh IconHeaderItemPresenter.
                return new IconHeaderItemPresenter();
            }
        });
    }

    private void setupEventListeners() {
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TVSearchActivity.class);
                startActivity(intent);
            }
        });

        setOnItemViewClickedListener(new ItemViewClickedListener(getActivity()));
    }

    /**
     * Loads the SVOD product record by its resource id, or builds one from string and color
     * resources and stores it when the database has none.
     */
    private void initItemData() {
        long svodId = getResources().getInteger(R.integer.svod_id);
        item = DBManager.get(VHXItem.class, svodId);

        if (item == null) {
            item = new VHXItem();

            item.vhxId = svodId;
            item.title = getResources().getString(R.string.svod_title);
            item.links_homePage = getResources().getString(R.string.svod_link);
            item.links_buyPage = getResources().getString(R.string.svod_link);
            item.color = ContextCompat.getColor(getActivity(), R.color.action_bar_color);
            item.categoriesCount = 0;
            item.store();
        }
    }

    private void updateRecommendations() {
    }

    private void fetchBrowse(int page) {
        // A first-page fetch restarts the completion count and the lists of an earlier fetch.
        if (page == 1) {
            loaded = 0;
            collections.clear();
            browseAdapters.clear();
            headerNames.clear();
        }

        int svodId = getResources().getInteger(R.integer.svod_id);
        String browseURI = "https://api.streaming.example/products/" + svodId ;

        // Increases page size by 2 when we know watchlist and watching will be fetched
        int limit = Preferences.with(getActivity()).isLoggedIn() ? 27 : 25;
        RestClient.getApiService().getBrowse(browseURI, page, limit, browseCallback);
    }

    /**
     * Skips collections without an items URL or served by the watching/watchlist callbacks;
     * otherwise registers the collection and requests its first page of items.
     */
    private void fetchList(VHXCollection collection) {

        if (collection.getItemsUrl() == null) {
            return;
        }

        // Strips the base URL and one more character (the separator after it), leaving the path
        // relative to the API base.
        String itemsURI = collection.getItemsUrl().substring(Preferences.with(getActivity()).getBaseUrl().length() + 1);
        // These collections are shown by continueWatchingCallback and myListCallback instead. Like
        // the ones without an items URL, browseCallback leaves them out of browseSize.
        if (isShownByOtherCallbacks(collection)) {
            // Don't show these here, performed by other callbacks
            return;
        }

        collections.add(collection);

        CardViewAdapter adapter = new CardViewAdapter();
        adapter.setMaxCells(MAX_CELLS);
        browseAdapters.add(adapter);
        headerNames.add(collection.name);

        // The ListCallback carries the adapter so its reply fills exactly this row and can be
        // matched against browseAdapters.
        RestClient.getApiService().getBrowseItems(itemsURI, 1, new ListCallback(null, collection, 1, adapter));
    }

    private static boolean isShownByOtherCallbacks(VHXCollection collection) {
        return collection.getItemsUrl().contains("/watching") || collection.getItemsUrl().contains("/watchlist");
    }

    /**
     * Returns at once when no rows exist, so the settings row is only added after checkIfCompleted
     * has built the others.
     */
    private void updateSettingsRow() {

        if (mCategoryRowAdapter.size() == 0) {
            return;
        }

        ListRow lastRow = (ListRow) mCategoryRowAdapter.get(mCategoryRowAdapter.size() - 1);
        // The settings row is recognised only by its empty header name, so a collection with an
        // empty name in the last position would be treated as the settings row.
        boolean replaceLastRow = "".equals(lastRow.getHeaderItem().getName());

        HeaderItem headerItem = new HeaderItem("");
        // A fixed one-element adapter whose single item is an empty string, drawn by
        // SettingsPresenter.
        ObjectAdapter gridRowAdapter = new ObjectAdapter(new SettingsPresenter(getActivity())) {

            @Override
            public int size() {
                return 1;
            }

            @Override
            public Object get(int position) {
                return "";
            }
        };

        if (replaceLastRow) {
            // Id browseAdapters.size() + 1 is past every collection index and is neither -1 nor
            // -2, so getParent and getListItems return null for it.
            mCategoryRowAdapter.replace(mCategoryRowAdapter.indexOf(lastRow), new ListRow(browseAdapters.size() + 1, headerItem, gridRowAdapter));
        } else if (!this.paused) {
            mCategoryRowAdapter.add(new ListRow(browseAdapters.size() + 1, headerItem, gridRowAdapter));
        }
    }

    /**
     * Stores a collection's items through DBManager, fills the row's adapter and counts the reply
     * towards completion of the current fetch.
     */
    private class ListCallback extends DBManager.FetchListCallback<VHXListItem> {
        private final CardViewAdapter adapter;
        private final VHXCollection collection;

        public ListCallback(ListReceiver listReceiver, VHXCollection owner, int page, CardViewAdapter adapter) {
            super(listReceiver, owner, page);
            this.adapter = adapter;
            this.collection = owner;
        }

        @Override
        public void success(ListHolder<VHXListItem> listHolder, Response response) {
            super.success(listHolder, response);

            adapter.setListItems(listHolder.elements);
            adapter.notifyChanges();
            // A reply for a list of an earlier fetch does not count towards this one.
            if (browseAdapters.contains(adapter)) {
                checkIfCompleted();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            super.failure(error);

            showError();
        }

        private void checkIfCompleted() {
            // With browseSize 4, the fourth successful reply gives loaded == 4 and schedules the
            // build; a later reply gives 5 and does not match again.
            if (++loaded == browseSize) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Building only into an empty row adapter keeps the rows from being added
                        // twice; a build skipped while paused is retried by onResume.
                        if (mCategoryRowAdapter.size() <= 0 && !paused) {
                            if (continueWatchingRow != null) {
                                mCategoryRowAdapter.add(continueWatchingRow);
                            }

                            if (myListRow != null) {
                                mCategoryRowAdapter.add(myListRow);
                            }

                            for (int i = 0; i < browseAdapters.size(); i++) {
                                if (browseAdapters.get(i).size() > 0) {
                                    HeaderItem headerItem = new HeaderItem(headerNames.get(i));
                                    // The loop index is the row id, matching the position in
                                    // collections and browseAdapters; empty lists get no row but
                                    // keep their index.
                                    mCategoryRowAdapter.add(new ListRow(i, headerItem, browseAdapters.get(i)));
                                }
                            }

                            updateSettingsRow();

                            startEntranceTransition();
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Saves all received collections in one database transaction, then counts and schedules their
     * item requests.
     */
    private final Callback<ListHolder<VHXCollection>> browseCallback = new Callback<ListHolder<VHXCollection>>() {
        @Override
        public void success(ListHolder<VHXCollection> listHolder, Response response) {

            try {
                ActiveAndroid.beginTransaction();
                for (BaseModel element : listHolder.elements) {
                    element.store();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }

            final Handler handler = new Handler();
            // Counts, before any fetchList runs, only the collections that fetchList sends to
            // getBrowseItems, so completion is reached wherever the skipped ones stand.
            browseSize = 0;
            for (VHXCollection collection : listHolder.elements) {
                if (collection.getItemsUrl() != null && !isShownByOtherCallbacks(collection)) {
                    browseSize++;
                }
            }
            for (int i = 0; i < listHolder.elements.size(); i++) {
                final VHXCollection collection = listHolder.elements.get(i);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchList(collection);
                    }
                }, i * REQUEST_DELAY + (Preferences.with(getActivity()).isLoggedIn() ? REQUEST_DELAY * 3 : 0));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Logs the failing request URL before showing the error screen.
            LoggerHelper.debugLog(TVBrowseFragment.this, "url: " + error.getUrl());
            error.printStackTrace();

            showError();
        }
    };

    /**
     * Builds a synthetic continue-watching collection with id -1, stores its items under it, then
     * creates, refreshes or removes the row depending on whether an adapter already exists and
     * whether any items came back.
     */
    private final Callback<ListHolder<VHXListItem>> continueWatchingCallback = new Callback<ListHolder<VHXListItem>>() {
        @Override
        public void success(final ListHolder<VHXListItem> videosHolder, Response response) {

            // Read before the activity check so it reflects whether a row was made by an earlier
            // reply.
            boolean recalculate = continueWatchingAdapter != null;

            if (getActivity() == null) {
                return;
            }

            continueWatchingCollection = new VHXCollection();
            continueWatchingCollection.name = getString(R.string.continue_watching_title);
            // Id -1 matches the row id used below and the -1 branch of the click listener lookups.
            continueWatchingCollection.vhxId = -1L;
            continueWatchingCollection.itemsCount = videosHolder.count;
            continueWatchingCollection.hmURI = videosHolder.getHmURI();
            continueWatchingCollection.type = "playlist";
            continueWatchingCollection.store();

            try {
                ActiveAndroid.beginTransaction();
                for (BaseModel element : videosHolder.elements) {
                    element.setOwner(continueWatchingCollection);
                    element.store();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }

            if (recalculate && videosHolder.elements.size() > 0) {
                continueWatchingAdapter.setListItems(videosHolder.elements);
                // Only position 0 is notified, where the continue-watching row is inserted.
                mCategoryRowAdapter.notifyArrayItemRangeChanged(0, 1);
            } else if (recalculate && videosHolder.elements.size() == 0) {
                mCategoryRowAdapter.remove(continueWatchingRow);
                continueWatchingAdapter = null;
                continueWatchingRow = null;
            } else if (!recalculate && videosHolder.elements.size() > 0) {
                // A first reply with no items creates nothing, so the row stays absent.
                continueWatchingAdapter = new CardViewAdapter(true);
                continueWatchingAdapter.setMaxCells(MAX_CELLS);
                continueWatchingAdapter.setListItems(videosHolder.elements);
                HeaderItem headerItem = new HeaderItem(continueWatchingCollection.name);
                continueWatchingRow = new ListRow(-1L, headerItem, continueWatchingAdapter);

                // If rows are not built yet, the row is only kept in the field; checkIfCompleted
                // adds it first when it builds the screen.
                if (mCategoryRowAdapter.size() > 0) {
                    mCategoryRowAdapter.add(0, continueWatchingRow);
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    /**
     * Stores the watchlist items under the watchlist collection and adds, refreshes or removes the
     * my-list row (id -2) by the reported total.
     */
    private final WatchlistManager.WatchListManagerUpdateCallback myListCallback = new WatchlistManager.WatchListManagerUpdateCallback() {
        @Override
        public void finish(boolean success, final ListHolder<VHXListItem> watchlist) {

            // Returns without changes when the fragment is detached or the update failed, logging
            // the count only when a list and an activity exist.
            if (getActivity() == null || !success) {
                if (watchlist != null && getActivity() != null) {
                    LoggerHelper.debugLog(getActivity(), "Failed loading ML " + success + " " + watchlist.count);
                }
                return;
            }

            myListCollection = WatchlistManager.instance().getWatchlistCollection(getActivity());

            try {
                ActiveAndroid.beginTransaction();
                for (BaseModel element : watchlist.elements) {
                    element.setOwner(myListCollection);
                    element.store();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }

            if (watchlist != null && watchlist.total > 0) {
                if (myListAdapter == null) {
                    myListAdapter = new CardViewAdapter(true);
                    myListAdapter.setMaxCells(MAX_CELLS);
                    myListAdapter.setListItems(watchlist.elements);
                    HeaderItem headerItem = new HeaderItem(myListCollection.name);

                    // Placed just after the continue-watching row when that row is first,
                    // otherwise at the top.
                    int ind = mCategoryRowAdapter.indexOf(continueWatchingRow) == 0 ? 1 : 0;

                    myListRow = new ListRow(-2L, headerItem, myListAdapter);

                    // As with continue watching, an unbuilt screen gets this row later from
                    // checkIfCompleted.
                    if (mCategoryRowAdapter.size() > 0) {
                        mCategoryRowAdapter.add(ind, myListRow);
                    }
                } else {
                    myListAdapter.setListItems(watchlist.elements);
                    // The row may not be in the adapter yet, in which case indexOf gives -1 and no
                    // redraw is requested.
                    int ind = mCategoryRowAdapter.indexOf(myListRow);
                    if (ind >= 0) {
                        mCategoryRowAdapter.notifyArrayItemRangeChanged(ind, 1);
                    }
                }
            } else if (watchlist != null && myListAdapter != null) {
                mCategoryRowAdapter.remove(myListRow);
                myListAdapter = null;
                myListRow = null;
            }
        }
    };

    private final class ItemViewClickedListener extends DefaultItemViewClickedListener {

        public ItemViewClickedListener(Context context) {
            super(context);
        }

        /**
         * Non-negative ids index the browse collections; -1 and -2 map to continue watching and my
         * list; any other id gives null.
         */
        @Override
        public VHXCollection getParent(long collectionId) {
            return collectionId >= 0 && collectionId < collections.size() ? collections.get((int) collectionId) :
                    collectionId == -1L ? continueWatchingCollection : collectionId == -2L ? myListCollection : null;

        }

        @Override
        public ArrayList<VHXListItem> getListItems(long collectionId) {
            // Uses the same id mapping as getParent to return the item list of the row that was
            // clicked.
            return collectionId >= 0 && collectionId < browseAdapters.size() ?
                    browseAdapters.get((int) collectionId).getListItems() :
                    collectionId == -1L ? continueWatchingAdapter.getListItems() : collectionId == -2L ? myListAdapter.getListItems() : null;

        }
    }

    /**
     * Hides the spinner and swaps the error fragment into the main frame, pushing it on the back
     * stack so back returns here.
     */
    private void showError() {
        getProgressBarManager().hide();

        final BrowseErrorFragment errorFragment = new BrowseErrorFragment();
        if (getFragmentManager() != null) {
            // commitAllowingStateLoss lets the swap go through even if a network reply arrives
            // after the activity has saved its state.
            getFragmentManager().beginTransaction().replace(R.id.main_frame, errorFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }
}
