/*
 * Adapts search results inside one parent item, covering videos or collections depending on
 * isVideos. searchFrom starts a page-1 search through DBManager with this adapter as the callback.
 * Results come back through setElements and failures through onError, and each moves the Stage and
 * refreshes the list. With no elements the list still shows one placeholder row, whose view type
 * and text follow the Stage: a loading cell while SEARCHING, a prompt for NO_INPUT and a
 * no-results message for NO_RESULTS.
 */
package tv.vhx.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import retrofit.RetrofitError;

import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.svod.ListItemAdapter;
import tv.vhx.util.SizeHelper;

public class SearchAdapter extends ListItemAdapter<SearchHolder> {

    private OnSearchItemSelectedListener onSearchItemSelectedListener;
    private OnSearchListener onSearchListener;
    private final VHXItem item;
    /**
     * Starts empty; searchFrom compares against it to skip repeat searches.
     */
    private String lastQuery = "";
    private final String noResultFormat;
    private final boolean isVideos;
    private final boolean isTablet;
    private final Context context;
    /**
     * Chooses the placeholder row shown while the element list is empty.
     */
    private Stage stage;
    private final LayoutInflater inflater;
    /**
     * The most recently inflated message view, returned by getMessage; null until one is created.
     */
    private View message;

    enum Stage {
        NO_INPUT,
        SEARCHING,
        LOADED,
        NO_RESULTS
    }

    public SearchAdapter(Context context,
                         VHXItem item,
                         boolean isVideos) {
        super(context, item);

        this.item = item;
        this.isVideos = isVideos;
        this.context = context;

        stage = Stage.NO_INPUT;
        isTablet = SizeHelper.isTablet(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        noResultFormat = context.getString(R.string.no_search_result);
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    public void setElements(List<VHXListItem> list, boolean fromCache) {
        // An empty result list gives NO_RESULTS, any other gives LOADED; the listener hears the
        // count before the superclass stores the list.
        stage = Stage.LOADED;
        if (list.isEmpty()) {
            stage = Stage.NO_RESULTS;
        }
        if (onSearchListener != null) {
            onSearchListener.onSearch(list.size());
        }
        super.setElements(list, fromCache);
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can be shown.
        return elements.isEmpty() ? 1 : elements.size();
    }

    void searchFrom(String query) {

        // Searches again when the query changed or no results are held; the same query with
        // results already loaded does nothing.
        if (!lastQuery.equals(query) || elements == null || elements.isEmpty()) {
            if (elements != null) {
                elements.clear();
            }

            // An empty query clears the list and shows the prompt without calling DBManager.
            if (!query.isEmpty()) {
                stage = Stage.SEARCHING;
                if (isVideos) {
                    DBManager.searchVideosFrom(this, query, item, 1);
                } else {
                    DBManager.searchCollectionsFrom(this, query, item, 1);
                }
            }
            else {
                stage = Stage.NO_INPUT;
            }
            notifyDataSetChanged();

            // Publishes the parent item to every SearchHolder through a static field.
            SearchHolder.setParentInfo(item);
            lastQuery = query;

        }
    }

    void refreshLastSearch() {
        // Skipped while a search is in flight; the list is redrawn either way.
        if (stage != Stage.SEARCHING && lastQuery != null) {

            searchFrom(lastQuery);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onError(RetrofitError error, int page) {
        // An error with no response is reported to the listener as a network failure; only a
        // page-1 error switches to the no-results message.
        if (error.getResponse() == null && onSearchItemSelectedListener != null) {
            onSearchItemSelectedListener.onNetworkError();
        }
        if (page == 1) {
            stage = Stage.NO_RESULTS;
            notifyDataSetChanged();
        }
    }

    // view types: 2 = result item, 3 = loading cell, anything else = message cell
    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchHolder holder;

        if (viewType == CELL) {
            holder = new SearchHolder(inflater.inflate(isTablet ? R.layout.search_cell_layout_tablet : R.layout.search_cell_layout, parent, false));
        }
        else if (viewType == LOADING) {
            holder = new SearchHolder(inflater.inflate(R.layout.cell_loading, parent, false));
        }
        else {
            // Message views start invisible and become visible only through bindMessage.
            message = inflater.inflate(R.layout.search_cell_message, parent, false);
            message.setVisibility(View.INVISIBLE);
            holder = new SearchHolder(message);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(SearchHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if(holder.getItemViewType() == CELL) {
            VHXListItem element = getElement(position);
            holder.bindItem(element);
            holder.setOnSearchItemSelectedListener(onSearchItemSelectedListener);
        }
        else if (holder.getItemViewType() != LOADING && stage == Stage.NO_INPUT) {
            String message = context.getString(R.string.search) + " " + (isVideos ? context.getString(R.string.videos) : context.getString(R.string.collections));
            holder.bindMessage(message, ContextCompat.getDrawable(context, R.drawable.icon_search_large));
        }
        else if (stage == Stage.NO_RESULTS) {
            holder.bindMessage(String.format(noResultFormat, (isVideos ? context.getString(R.string.videos) : context.getString(R.string.collections))),
                    ContextCompat.getDrawable(context, R.drawable.no_results_icon_alt));
        }
        else if (holder.getItemViewType() != LOADING && holder.itemView != null) {
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a result cell whenever results exist; otherwise the Stage picks loading or
        // message.
        if (!elements.isEmpty()) {
            return CELL;
        }
        if (stage == Stage.SEARCHING) {
            return LOADING;
        }
        return OTHER;
    }

    public View getMessage() {
        return message;
    }

    public void setOnSearchItemSelectedListener(OnSearchItemSelectedListener listener) {
        onSearchItemSelectedListener = listener;
    }

    void setOnSearchListener(OnSearchListener listener) {
        onSearchListener = listener;
    }

    interface OnSearchItemSelectedListener {
        void onSearchItemSelected(VHXListItem item);
        void onNetworkError();
    }

    interface OnSearchListener {
        void onSearch(int count);
    }

}
