/*
 * Feeds a RecyclerView with home items followed by loading rows, on top of the paging BaseAdapter.
 * When a list arrives, each package item holding exactly one video gets a database lookup, and
 * that video is attached to the item. Cell holders receive the shared selection listener when they
 * are created. A network error that came back with no server response is passed to that same
 * listener.
 */
package tv.vhx.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import retrofit.RetrofitError;

import tv.vhx.BaseAdapter;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListReceiver;
import tv.vhx.api.SimpleListReceiver;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXVideo;

public class HomeAdapter extends BaseAdapter<VHXItem, HomeHolder> {

    private final LayoutInflater inflater;
    /**
     * Holders copy this reference once, in onCreateViewHolder, so it must be set before the first
     * cells are created or those cells will never report taps.
     */
    private OnHomeItemSelectedListener onHomeItemSelectedListener;

    public HomeAdapter(Context context) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setElements(List<VHXItem> elements, boolean fromDatabase) {
        super.setElements(elements, fromDatabase);

        // Walks the whole list passed in, not only newly added items, so each call starts lookups
        // again for every qualifying package.
        for (final VHXItem item : elements) {
            if (item.isPackage() && item.videosCount == 1) {
                ListReceiver<VHXVideo> individualVideoReceiver = new SimpleListReceiver<VHXVideo>() {
                    @Override
                    public void setElements(List<VHXVideo> elements, boolean fromDatabase) {
                        // Only a result of exactly one video is attached. An empty or larger
                        // result leaves the item unchanged.
                        if (elements.size() == 1) {
                            item.setSingleVideo(elements.get(0));
                        }
                    }
                };

                DBManager.loadPackage(individualVideoReceiver, item);
            }
        }
    }

    @Override
    public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeHolder holder;
        // Loading rows get no listener and are never bound below, so they stay inert.
        if (viewType == CELL) {
            holder = new HomeHolder(inflater.inflate(R.layout.home_cell_layout, parent, false));
            holder.setOnHomeItemSelectedListener(onHomeItemSelectedListener);
        } else {
            holder = new HomeHolder(inflater.inflate(R.layout.cell_loading, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(HomeHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder.getItemViewType() == CELL) {
            holder.bind(getElement(position));
        }
    }

    @Override
    public void onError(RetrofitError error, int page) {
        // A null response means the request got no HTTP reply at all. Errors that did return a
        // response are ignored here.
        if (error.getResponse() == null && onHomeItemSelectedListener != null) {
            onHomeItemSelectedListener.onNetworkError();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 elements with getLoadingCount() at 1 give 11 positions: 0–9 are CELL and
        // 10 is LOADING by getItemViewType.
        return super.getItemCount() + getLoadingCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < elements.size()) {
            return CELL;
        } else {
            return LOADING;
        }
    }

    public void setOnHomeItemSelectedListener(OnHomeItemSelectedListener onHomeItemSelectedListener) {
        this.onHomeItemSelectedListener = onHomeItemSelectedListener;
    }





    //CALLBACKS
    public interface OnHomeItemSelectedListener {
        /**
         * Called from a cell tap with the item last bound to that cell.
         */
        void onHomeItemSelected(VHXItem item);
        /**
         * Fired by onError when a request failed without any response.
         */
        void onNetworkError();
    }
}
