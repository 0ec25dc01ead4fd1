/*
 * Shows the children of one collection in a five-column grid. The collection id comes from the
 * launching intent's "collectionId" extra and is looked up through DBManager. With "viewMore" set,
 * the grid first shows the static list that setItems stored before launch. Every resume then
 * reloads the contents: sub-collections through DBManager for positive ids, or otherwise browse
 * items from the API at the collection's hmURI made relative. The entrance transition is prepared
 * on creation and started from several paths: a 500 ms timer, the receiver and the end of each
 * refresh.
 */
package tv.vhx.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListReceiver;
import tv.vhx.api.RestClient;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;

public class VerticalGridFragment extends android.support.v17.leanback.app.VerticalGridFragment {

    private static final int NUM_COLUMNS = 5;

    private BackgroundManager mBackgroundManager;

    private long productId;

    private final CardViewAdapter mGridAdapter = new CardViewAdapter();

    /**
     * Static, so it is shared by all instances; setItems must run before a "viewMore" launch,
     * because onActivityCreated reads it then.
     */
    private static List<VHXListItem> items;
    private VHXCollection collection;

    public static void setItems(List<VHXListItem> items) {
        VerticalGridFragment.items = items;
    }

    public static List<VHXListItem> getItems() {
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareBackgroundManager();

        productId = getResources().getInteger(R.integer.svod_id);
        setAdapter(mGridAdapter);

        // Prepared here only on a fresh creation; onActivityCreated prepares it again in every
        // case.
        if (savedInstanceState == null) {
            prepareEntranceTransition();
        }

        setupFragment();
    }

    @Override
    public void onStop() {
        // Releases the background manager attached to the window in prepareBackgroundManager
        // before the superclass stops.
        mBackgroundManager.release();
        super.onStop();
    }

    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prepareEntranceTransition();

        // The lookup id is 0 when the intent has no "collectionId" extra.
        collection = DBManager.get(VHXCollection.class, getActivity().getIntent().getLongExtra("collectionId", 0));
        setTitle(collection.name);
        setSearchAffordanceColor(ContextCompat.getColor(getActivity(), R.color.search_color));

        // In view-more mode the preset list is shown at once, and the entrance transition is
        // posted to the main looper so it runs after the adapter changes.
        if(getActivity().getIntent().getBooleanExtra("viewMore", false)) {
            mGridAdapter.setListItems(items);
            mGridAdapter.notifyChanges();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startEntranceTransition();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen picks up new contents.
        refreshItems();
    }

    private void refreshItems() {
        final ListReceiver gridReceiver = new ListReceiver() {

            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public void addElements(List list) {

            }

            @Override
            public void setElements(List list, boolean cached) {
                // Deliveries whose second argument is true are skipped, so only a network result
                // replaces the grid contents.
                if(!cached) {
                    mGridAdapter.setListItems(list);
                    mGridAdapter.notifyChanges();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            startEntranceTransition();
                        }
                    });
                }
            }

            @Override
            public void onError(RetrofitError error, int page) {
                // A failed load still starts the transition, so the screen never stays in its
                // pre-entrance state.
                startEntranceTransition();
            }

        };
        // A positive id loads stored sub-collections; any other id fetches browse items from the
        // collection's hmURI.
        if(collection.vhxId > 0) {
            DBManager.loadSubCollections(gridReceiver, productId, collection, 1);
        } else {
            // Removes the base URL plus one more character, the separator after it. For a base of
            // 12 characters, the first 13 are dropped, leaving a relative path for getBrowseItems.
            String hmURI = collection.hmURI.substring(Preferences.with(getActivity()).getBaseUrl().length() + 1);
            RestClient.getApiService().getBrowseItems(hmURI, 1, new DBManager.FetchListCallback<VHXListItem>(gridReceiver, collection, 1));
        }
        // Started right away as well, alongside the receiver and the delayed start in
        // setupFragment.
        startEntranceTransition();
    }

    private void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        final Handler handler = new Handler();
        // Starts the entrance transition 500 ms after setup even if no data has arrived by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceTransition();
            }
        }, 500);

        // The search affordance opens the TV search screen.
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
     * Gives the default click handling this screen's collection as the parent for any id, and the
     * grid's current list as the items.
     */
    private final class ItemViewClickedListener extends DefaultItemViewClickedListener {

        ItemViewClickedListener(Context context) {
            super(context);
        }

        @Override
        public VHXCollection getParent(long id) {
            return collection;
        }

        @Override
        public ArrayList<VHXListItem> getListItems(long id) {
            return mGridAdapter.getListItems();
        }
    }
}
