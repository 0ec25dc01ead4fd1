/*
 * Runs the TV search screen: each submitted query starts two remote searches, one for videos and
 * one for collections, and each answer fills one of two rows in a shared rows adapter. loadQuery
 * puts placeholder rows at positions 0 and 1, shows a spinner overlay and records the query in
 * mQuery. Each receiver drops answers for any query other than mQuery, then posts a swap of its
 * own row through mHandler. Speech input goes out through startActivityForResult and comes back in
 * onActivityResult. Devices that report the Fire TV feature get no speech orb, and a failed search
 * replaces the main frame with an error screen.
 */
package tv.vhx.tv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.ProgressBarManager;
import android.support.v17.leanback.app.SearchFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import tv.vhx.model.VHXVideo;

public class TVSearchFragment extends SearchFragment
        implements SearchFragment.SearchResultProvider {
    private static final String TAG = "SearchFragment";
    private static final boolean DEBUG = false;
    /**
     * Gates the focus step in onActivityResult; because it is true, that step depends only on
     * hasResults.
     */
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    /**
     * Request code that onActivityResult matches to tell speech recognizer results apart.
     */
    private static final int REQUEST_SPEECH = 0x00000010;

    /**
     * Last submitted query, null until the first search. loadQuery uses the null to choose between
     * adding and replacing rows, and receivers compare against it to drop answers for older
     * queries.
     */
    private String mQuery;
    private boolean hasSpeech;
    /**
     * Login state saved in onCreate and in each onPause, so onResume can tell whether it changed
     * while the screen was away.
     */
    private boolean wasLoggedIn;
    private ArrayObjectAdapter mRowsAdapter;

    /**
     * Current row objects for adapter positions 0 (videos) and 1 (collections); receivers rebuild
     * them and post the replacement.
     */
    private ListRow videosRow;
    private ListRow collectionsRow;

    /**
     * Loading overlay; it is inflated once and attached to the results frame in onActivityCreated.
     */
    private View spinner;

    /**
     * Created on the thread that builds the fragment and used to post row swaps there; onPause
     * empties its queue.
     */
    private final Handler mHandler = new Handler();
    /**
     * Backs both placeholder rows while a search is running, so earlier results disappear at once.
     */
    private final CardViewAdapter emptyAdapter = new CardViewAdapter();
    private final CardViewAdapter videosAdapter = new CardViewAdapter(true);
    private final CardViewAdapter collectionsAdapter = new CardViewAdapter();
    private int mSearchLoaderId = 1;
    /**
     * Reset on every new query and set true by either receiver when it gets a non-empty list for
     * the current query.
     */
    private boolean mResultsFound = false;
    final ProgressBarManager mProgressBarManager = new ProgressBarManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasLoggedIn = Preferences.with(getActivity()).isLoggedIn();
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        // Inflated with no parent so it can be added to the results frame later and moved when the
        // view is rebuilt.
        spinner = getActivity().getLayoutInflater().inflate(R.layout.loading_overlay, null);
        spinner.setVisibility(View.INVISIBLE);
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());

        // Fire TV devices get no speech orb
        PackageManager pm = getActivity().getPackageManager();
        // Starts false on devices reporting the Fire TV feature; recognizeSpeech can change it
        // later depending on whether a recognizer activity launches.
        hasSpeech = !pm.hasSystemFeature("amazon.hardware.fire_tv");
        setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
            @Override
            public void recognizeSpeech() {
                try {
                    // If no activity handles the recognizer intent, ActivityNotFoundException
                    // lands in the catch and speech is marked unavailable.
                    startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    hasSpeech = true;
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Cannot find activity for speech recognizer");
                    hasSpeech = false;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without speech, the badge becomes a zero-width, transparent but focusable view. It is
        // set as the text editor's left and up focus target in place of the orb, the orb is
        // hidden, and focus starts in the text editor.
        if(!hasSpeech) {
            setBadgeDrawable(new ColorDrawable(Color.TRANSPARENT));
            View badge = getActivity().findViewById(R.id.lb_search_bar_badge);
            View text = getActivity().findViewById(R.id.lb_search_text_editor);
            badge.setFocusable(true);
            badge.setVisibility(View.VISIBLE);
            badge.getLayoutParams().width = 0;
            text.setNextFocusLeftId(R.id.lb_search_bar_badge);
            text.setNextFocusUpId(R.id.lb_search_bar_badge);
            getActivity().findViewById(R.id.lb_search_bar_speech_orb).setVisibility(View.INVISIBLE);
            text.requestFocus();
        }

        // The view is made again when the error screen is left, so the spinner leaves the old one.
        if (spinner.getParent() != null) ((ViewGroup) spinner.getParent()).removeView(spinner);
        ((FrameLayout)getActivity().findViewById(R.id.lb_results_frame)).addView(spinner);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If login state changed while paused, every row is reported changed so its presenter
        // rebinds; with both search rows present this covers positions 0 and 1.
        if(wasLoggedIn != Preferences.with(getActivity()).isLoggedIn()) {
            mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved at pause so the comparison in onResume covers exactly the time spent away.
        wasLoggedIn = Preferences.with(getActivity()).isLoggedIn();
        // The null token removes every pending runnable, so row swaps queued by receivers while
        // pausing are discarded.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // SearchFragment takes the recognized text from the intent, and because
                        // the flag is true it also submits it, which reaches loadQuery through
                        // onQueryTextSubmit.
                        setSearchQuery(data, true);
                        break;
                    default:
                        // If recognizer is canceled or failed, keep focus on the search orb
                        if (FINISH_ON_RECOGNIZER_CANCELED) {
                            // Focus goes back to the orb only when no search has produced results,
                            // so shown results keep focus.
                            if (!hasResults()) {
                                getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Typing starts no search; only a submit does.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loadQuery(query);
        return true;
    }

    /**
     * Placeholders alone make the size non-zero, so the flag is what shows that a real result
     * arrived.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0 && mResultsFound;
    }

    private boolean hasPermission(final String permission) {
        final Context context = getActivity();
        // Compares the package manager's verdict for this app's own package with
        // PERMISSION_GRANTED.
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }

    private void loadQuery(String query) {
        // Null or empty queries are ignored and leave the rows and mQuery unchanged.
        if (!TextUtils.isEmpty(query)) {
            final boolean firstSearch = (mQuery == null);

            videosRow = new ListRow(new HeaderItem(""), emptyAdapter);
            collectionsRow = new ListRow(new HeaderItem(""), emptyAdapter);
            // The first search adds the two rows, fixing videos at index 0 and collections at
            // index 1. Later searches replace those same indexes, and the receivers depend on that
            // layout.
            if(firstSearch) {
                getActivity().findViewById(R.id.lb_search_bar_badge).setVisibility(View.INVISIBLE);
                mRowsAdapter.add(videosRow);
                mRowsAdapter.add(collectionsRow);
            } else {
                mRowsAdapter.replace(0, videosRow);
                mRowsAdapter.replace(1, collectionsRow);
            }

            spinner.setVisibility(View.VISIBLE);

            // Set before the requests go out, so any answer still in flight for the previous query
            // fails the receivers' equality check.
            mQuery = query;
            mResultsFound = false;
            // Both searches share this subscription URL, built from the svod_id integer resource,
            // and both ask for page 1.
            final String url = "https://api.vhx.tv/subscriptions/" + getResources().getInteger(R.integer.svod_id);
            RestClient.getApiService().searchForVideos(url, query, 1,
                    new DBManager.FetchListCallback<VHXVideo>(new VideosReceiver(query), null, 1));
            RestClient.getApiService().searchForCollections(url, query, 1,
                    new DBManager.FetchListCallback<VHXListItem>(new CollectionsReceiver(query), null, 1));
        }
    }

    public void focusOnSearch() {
        // Moves focus to the search bar of the current view.
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                  Object item,
                                  RowPresenter.ViewHolder rowViewHolder,
                                  Row row) {

            // A video opens its details screen by vhxId and animates the card's main image as the
            // shared element. This assumes the clicked view is an ImageCardView.
            if (item instanceof VHXVideo) {
                final VHXVideo video = (VHXVideo) item;
                final Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                intent.putExtra(VideoDetailsActivity.VIDEO_ID, video.vhxId);
                final Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                ((ImageCardView) itemViewHolder.view).getMainImageView(),
                                VideoDetailsActivity.SHARED_ELEMENT_NAME)
                                .toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof VHXCollection) {
                final VHXListItem listItem = (VHXListItem) item;
                final Intent intent = new Intent(getActivity(), CollectionDetailsActivity.class);
                intent.putExtra("collectionId", listItem.vhxId);
                final Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                startActivity(intent, bundle);
            }
        }
    }


    private class VideosReceiver extends ResultsReceiver {

        public VideosReceiver(String query) {
            super(query);
        }

        @Override
        public void setElements(List<VHXListItem> elements, boolean fromDatabase) {
            // The whole answer, including hiding the spinner, is skipped when the query has
            // changed since the request. A non-empty list gets a "Videos" header. An empty one
            // clears the adapter and uses the header text as the no-results message.
            if(mQuery.equals(query)) {
                super.setElements(elements, fromDatabase);
                if(elements.size() > 0) {
                    mResultsFound = true;
                    videosAdapter.setListItems(elements);
                    videosRow = new ListRow(new HeaderItem("Videos"), videosAdapter);
                } else {
                    videosAdapter.setListItems(new ArrayList<VHXListItem>());
                    videosRow = new ListRow(new HeaderItem("Sorry, there were no video results for that search."),  videosAdapter);
                }
                // The swap runs through mHandler's queue, so it is dropped if the fragment pauses
                // before it runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRowsAdapter.replace(0, videosRow);
                    }
                });
            }
        }
    }

    private class CollectionsReceiver extends ResultsReceiver {

        public CollectionsReceiver(String query) {
            super(query);
        }

        @Override
        public void setElements(List<VHXListItem> elements, boolean fromDatabase) {
            // Same steps as the videos receiver, for row index 1; the spinner is hidden by
            // whichever of the two current searches answers first.
            if(mQuery.equals(query)) {
                super.setElements(elements, fromDatabase);
                if(elements.size() > 0) {
                    mResultsFound = true;
                    collectionsAdapter.setListItems(elements);
                    collectionsRow = new ListRow(new HeaderItem("Collections"), collectionsAdapter);
                } else {
                    collectionsAdapter.setListItems(new ArrayList<VHXListItem>());
                    collectionsRow = new ListRow(new HeaderItem("Sorry, there were no collection results for that search."),  collectionsAdapter);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRowsAdapter.replace(1, collectionsRow);
                    }
                });
            }
        }
    };

    /**
     * Shared base for both searches. It keeps the query the request was made for, and its
     * setElements hides the spinner.
     */
    private abstract class ResultsReceiver implements ListReceiver<VHXListItem> {

        /**
         * Query at request time, compared with mQuery to spot stale callbacks.
         */
        final String query;

        public ResultsReceiver(String query) {
            this.query = query;
        }

        @Override
        public Context getContext() {
            return getActivity();
        }

        @Override
        public void addElements(List<VHXListItem> elements) { }

        @Override
        public void setElements(List<VHXListItem> elements, boolean fromDatabase) {
            // Posted to the spinner view so the visibility change runs on that view's UI thread.
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onError(RetrofitError error, int page) {
            // A failure in either search swaps the main frame for the error screen. Adding it to
            // the back stack lets Back return to the search. An earlier query's failure, or a
            // second one while the error screen shows, is left out.
            if (!mQuery.equals(query) || getFragmentManager().findFragmentById(R.id.main_frame) instanceof BrowseErrorFragment) {
                return;
            }
            spinner.setVisibility(View.INVISIBLE);
            BrowseErrorFragment errorFragment = new BrowseErrorFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, errorFragment).addToBackStack(null).commit();
        }
    }
}
