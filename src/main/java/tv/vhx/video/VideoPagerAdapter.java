/*
 * Builds the pages of the tab pager shown under a video: a comments tab first when commenting is
 * enabled, then an up-next tab when the playlist has items. Each tab view is inflated once, cached
 * in tabs and added back to the container on later visits. The comments tab holds the paging
 * state. loadComments fetches page 1, the scroll listener's fetchNextPage asks for the pages after
 * it, and every response lands in one shared callback that fills commentsAdapter and notifies the
 * listener. addOnScrollListener has to be called before the comments tab is instantiated, because
 * building that tab hands its adapter to the scroll listener.
 */
package tv.vhx.video;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.LoadPageOnScroll;
import tv.vhx.R;
import tv.vhx.api.CommentsHolder;
import tv.vhx.api.RestClient;
import tv.vhx.model.VHXComment;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.LoggerHelper;
import tv.vhx.video.playback.Playlist;

class VideoPagerAdapter extends PagerAdapter {

    private final VHXVideo video;

    private final Playlist upNextItems;

    private final int basePosition;

    /**
     * Number of tabs, from 0 to 2. It is fixed at construction, so later changes to the playlist
     * or to the commenting flag do not add or remove tabs.
     */
    private final int count;

    /**
     * Views cached by position. destroyItem only detaches a view, so a revisited position reuses
     * the same view and its adapter.
     */
    private final View[] tabs;

    private final LayoutInflater inflater;

    private final Context context;

    private CommentsAdapter commentsAdapter;

    private SwipeRefreshLayout refreshLayout;

    private LoadPageOnScroll onScrollListener;

    private UpNextAdapter.OnUpNextItemSelectedListener onUpNextItemSelectedListener;

    /**
     * True while the comment box is slid out of view. It keeps each scroll event from starting the
     * same animation again.
     */
    private boolean commentBoxHidden = false;

    // The last comment page requested; a load of page 1 sets it back.
    private int page = 1;

    private OnCommentsUpdatedListener onCommentsUpdatedListener;

    public interface OnCommentsUpdatedListener {
        void onCommentsUpdated();
    }

    public VideoPagerAdapter(Context context, VHXVideo video, Playlist upNextItems, int basePosition) {
        this.video = video;
        this.upNextItems = upNextItems;
        this.basePosition = basePosition;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        // Example: with commenting on and two up-next items, count is 2, with comments at position
        // 0 and up next at 1. With commenting off, count is 1 and up next is at 0.
        int count = 0;
        if (!upNextItems.isEmpty()) {
            count++;
        }
        if (video.isCommentingEnabled) {
            count++;
        }

        this.count = count;
        this.tabs = new View[count];
    }

    public CommentsAdapter getCommentsAdapter() {
        return commentsAdapter;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the tab view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        if (tabs[position] == null) {

            // Positions follow the counting in the constructor. Comments take position 0 only when
            // commenting is enabled, and every other position builds the up-next list.
            if (video.isCommentingEnabled && position == 0) {
                tabs[position] = inflater.inflate(R.layout.comments_tab, container, false);
                refreshLayout = tabs[position].findViewById(R.id.refresh_layout);

                RecyclerView commentsList = tabs[position].findViewById(R.id.comment_list);
                final LinearLayoutManager manager = new LinearLayoutManager(context);
                commentsList.setLayoutManager(manager);

                commentsAdapter = new CommentsAdapter(tabs[position].getContext(), video, false);

                commentsList.setAdapter(commentsAdapter);
                // Hands the new adapter to the listener made earlier by addOnScrollListener, which
                // may have been created while commentsAdapter was still null.
                onScrollListener.setAdapter(commentsAdapter);
                // onScrollListener is attached only here, when the comments tab is first built. A
                // listener set after this is never attached to the list.
                commentsList.addOnScrollListener(onScrollListener);

                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshComments();
                    }
                });
                // Loads the first page as soon as the tab exists. Before this point, loadComments
                // does nothing.
                reloadComments();
            } else {
                tabs[position] = inflater.inflate(R.layout.up_next_tab, container, false);

                RecyclerView upNextList = tabs[position].findViewById(R.id.up_next_list);
                final LinearLayoutManager manager = new LinearLayoutManager(context);
                upNextList.setLayoutManager(manager);
                UpNextAdapter adapter = new UpNextAdapter(context, upNextItems);
                adapter.setOnUpNextItemSelectedListener(onUpNextItemSelectedListener);
                upNextList.setAdapter(adapter);
            }
        }

        if (tabs[position] != null) {
            container.addView(tabs[position]);
        }

        return tabs[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from the pager only. The entry in tabs stays for the next
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same position rule as instantiateItem, so each title matches its tab.
        return (position == 0 && video.isCommentingEnabled) ? "Comments" : "Up Next";
    }

    public void reloadUpNext() {
        // The up-next tab, when present, is always the last one, so index count - 1 is checked.
        // That entry stays null until the tab has been instantiated, and a count of zero returns
        // before any indexing.
        if (tabs == null || tabs.length == 0 || tabs[count - 1] == null) {
            return;
        }
        RecyclerView upNextList = tabs[count - 1].findViewById(R.id.up_next_list);
        // These checks return early when the last tab holds no up-next adapter, for example when
        // only the comments tab exists.
        if (upNextList == null || upNextList.getAdapter() == null || !(upNextList.getAdapter() instanceof UpNextAdapter)) {
            return;
        }
        ((UpNextAdapter) upNextList.getAdapter()).updateItems(upNextItems);
    }

    public void reloadComments() {
        // Called when the tab is built. Unlike refreshComments, this path appends the response to
        // the adapter's current elements.
        loadComments(false);
    }

    public void refreshComments() {
        // Triggered by the swipe gesture. The response replaces the list.
        loadComments(true);
    }

    /**
     * Always requests page 1, so paging starts over from it. The refreshing flag tells the shared
     * callback whether to replace the list or append to it. Nothing is fetched before the comments
     * tab exists.
     */
    private void loadComments(boolean isRefreshing) {
        if (commentsAdapter != null) {
            commentsAdapter.failure(null);
            commentsAdapter.setRefreshing(isRefreshing);
            // With page back at 1, the next fetchNextPage requests page 2.
            page = 1;
            onScrollListener.setAdapter(commentsAdapter);
            RestClient.getApiService().fetchCommentsForVideo(
                    video.hmURI,
                    1,
                    commentsCallback
            );
        }
    }

    public void addOnScrollListener(final View commentBox, final View expandButton) {
        // The listener is created with whatever commentsAdapter holds at call time, possibly null.
        // instantiateItem and loadComments give it the adapter later.
        onScrollListener = new LoadPageOnScroll(commentsAdapter) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the box by moving it down by its own height over
                // 400 ms, first collapsing the expand button by clicking it if it is selected.
                // Scrolling up (dy < 0) moves the box back to 0. A dy of 0 changes nothing.
                if(!commentBoxHidden && dy > 0) {
                    commentBoxHidden = true;
                    if (expandButton.isSelected()) {
                        expandButton.callOnClick();
                    }
                    ViewCompat.animate(commentBox).translationY(commentBox.getHeight()).setDuration(400);
                } else if (commentBoxHidden && dy < 0 ) {
                    commentBoxHidden = false;
                    ViewCompat.animate(commentBox).translationY(0).setDuration(400);
                }
            }

            @Override
            public void fetchNextPage() {
                RestClient.getApiService().fetchCommentsForVideo(
                        video.hmURI,
                        ++page,
                        commentsCallback
                );
                LoggerHelper.debugLog(VideoPagerAdapter.this, "fetching page: " + page);
            }
        };
    }

    /**
     * Serves first-page loads and later pages alike. The adapter's refreshing flag is the only
     * thing that tells them apart here.
     */
    private final Callback<CommentsHolder> commentsCallback = new Callback<CommentsHolder>() {
        @Override
        public void success(CommentsHolder commentsHolder, Response response) {
            // Copies the response into a new list before handing it to the adapter.
            final List<VHXComment> elements = new ArrayList<VHXComment>(commentsHolder.getComments());

            // Set on every page, so the adapter holds the latest total from the most recent
            // response.
            commentsAdapter.setTotalElements(commentsHolder.total);

            if (commentsAdapter.isRefreshing()) {
                commentsAdapter.setElements(elements, true);
                // Pages after the refreshed first one are appended.
                commentsAdapter.setRefreshing(false);
            } else {
                commentsAdapter.addElements(elements);
            }

            // refreshLayout is null until the comments tab is built.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            if (onCommentsUpdatedListener != null) {
                onCommentsUpdatedListener.onCommentsUpdated();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            commentsAdapter.failure(error);
            commentsAdapter.notifyDataSetChanged();
            error.printStackTrace();

            // Success and failure both notify the listener, so it fires once for each completed
            // request.
            if (onCommentsUpdatedListener != null) {
                onCommentsUpdatedListener.onCommentsUpdated();
            }
        }
    };

    public void setOnUpNextItemSelectedListener(UpNextAdapter.OnUpNextItemSelectedListener onUpNextItemSelectedListener) {
        this.onUpNextItemSelectedListener = onUpNextItemSelectedListener;
    }

    /**
     * Lets callers read the box state that the scroll listener keeps.
     */
    public boolean isCommentBoxHidden() {
        return commentBoxHidden;
    }

    public void setOnCommentsUpdatedListener(OnCommentsUpdatedListener onCommentsUpdatedListener) {
        this.onCommentsUpdatedListener = onCommentsUpdatedListener;
    }
}
