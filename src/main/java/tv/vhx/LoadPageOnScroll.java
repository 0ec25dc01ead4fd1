/*
 * Scroll listener that asks for the next page when the user nears the end of a linear list.
 * fetchingPage stays true from a request until the adapter's element count grows past
 * previousTotal, so a second fetch cannot start while one is pending. Subclasses supply
 * fetchNextPage.
 */
package tv.vhx;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LoadPageOnScroll extends RecyclerView.OnScrollListener {

    private int previousTotal = 0;
    private boolean fetchingPage = true;

    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    protected BaseAdapter adapter;

    public LoadPageOnScroll(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Ignores scrolls once the adapter says loading is over, or when the watched adapter is
        // not the one attached to the list.
        if (adapter == null || (adapter != recyclerView.getAdapter()) || !adapter.isStillLoading()) return;

        totalItemCount = adapter.elements.size();

        if (fetchingPage && totalItemCount > previousTotal) {
            //loading finished
            fetchingPage = false;
            previousTotal = totalItemCount;
        }

        visibleItemCount = recyclerView.getChildCount();
        firstVisibleItem = getFirstVisibleItem(recyclerView);
        int visibleThreshold = 5;
        // Example: 20 elements, 6 children on screen and the first visible at position 10 give 14
        // <= 15, so a fetch starts.
        if (!fetchingPage && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            fetchingPage = true;
            fetchNextPage();
        }
    }

    private int getFirstVisibleItem(RecyclerView recyclerView) {
        // Requires a LinearLayoutManager or a subclass such as GridLayoutManager; any other
        // manager throws ClassCastException.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // A new adapter starts over: no fetch until its first page has raised the count above 0.
        previousTotal = 0;
        fetchingPage = true;
    }

    public abstract void fetchNextPage();
}
