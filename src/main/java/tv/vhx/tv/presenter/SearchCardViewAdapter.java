package tv.vhx.tv.presenter;

import android.os.Handler;
import android.os.Looper;

import tv.vhx.tv.CardViewAdapter;

/**
 * Search rows expose one slot. With one or no real items, that slot holds an empty String.
 */
public class SearchCardViewAdapter extends CardViewAdapter {

    public SearchCardViewAdapter() {
        super();
    }

    /**
     * Displays the parent name instead of the time left for Videos.
     *
     * @param showParent
     */
    public SearchCardViewAdapter(boolean showParent) {
        super(showParent);
    }

    /**
     * Posted to the main looper so it can be called from any thread. The list is emptied after
     * this returns, not during the call.
     */
    public void onNewSearch() {

        // Clear the list on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listItems.clear();
                notifyChanged();
            }
        });
    }

    @Override
    public int size() {
        // Shows at most one item.
        return Math.min(super.size(), 1);
    }

    @Override
    public Object get(int position) {
        // Only return real items when there is more than one; otherwise an empty placeholder.
        return listItems.size() > 1 ? super.get(position) : "";
    }
}
