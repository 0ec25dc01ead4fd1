/*
 * Adapts a collection's list items to a RecyclerView, building a browse cell for each element and
 * a loading cell for the LOADING view type, on top of the element list and collection kept by
 * ListItemAdapter. Each time new elements arrive, a SeasonLoadedEvent is posted on the default
 * EventBus. At bind time a cell's position is stored in its view tag, and onClick reads it back to
 * pass the index and the whole element list to the selection listener. That listener also hears
 * about load errors that have no HTTP response.
 */
package tv.vhx.collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.RetrofitError;

import tv.vhx.R;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.svod.ListItemAdapter;
import tv.vhx.util.SeasonLoadedEvent;
import tv.vhx.util.SizeHelper;

public class CollectionBrowseAdapter extends ListItemAdapter<CollectionBrowseHolder> implements View.OnClickListener
{
    /**
     * Starts from the constructor's context and is replaced with the RecyclerView's context on
     * attach.
     */
    private LayoutInflater inflater;
    /**
     * May stay null, so every call on it is guarded.
     */
    private CollectionPagerAdapter.OnCollectionItemSelectedListener onCollectionItemSelectedListener;

    public CollectionBrowseAdapter(Context context, VHXCollection collection)
    {
        super(context, collection);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setElements(List<VHXListItem> elements, boolean fromDatabase)
    {
        // The base class runs first, so subscribers are notified only after it has handled the new
        // elements; the event is posted whether or not they came from the database.
        super.setElements(elements, fromDatabase);
        EventBus.getDefault().post(new SeasonLoadedEvent());
    }

    @Override
    public CollectionBrowseHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        CollectionBrowseHolder holder;

        // View type 3 is the loading cell
        switch (viewType)
        {
            case LOADING:
                holder = new CollectionBrowseHolder(inflater.inflate(R.layout.cell_loading, parent, false));
                break;
            // Any view type other than LOADING gets a browse cell.
            default:
                holder = new CollectionBrowseHolder(inflater.inflate(R.layout.browse_cell, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(CollectionBrowseHolder holder, int position)
    {
        // Base binding runs first; view types other than CELL and LOADING get nothing more here.
        super.onBindViewHolder(holder, position);

        // View type 2 is a list element, 3 the loading cell
        if (holder.getItemViewType() == CELL)
        {
            holder.bind(elements.get(position));
            // The tag is the position at bind time, e.g. the third row carries 2 and a click on it
            // calls onItemSelected(2, elements).
            holder.itemView.setTag(position);
            // This adapter is the one click listener shared by every browse cell.
            holder.itemView.setOnClickListener(this);
        }
        else if (holder.getItemViewType() == LOADING)
        {
            holder.bindLoading(SizeHelper.isTablet(getContext()));
        }
    }

    @Override
    protected boolean hasHeader()
    {
        return false; // This list has no header.
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv)
    {
        super.onAttachedToRecyclerView(rv);
        inflater = LayoutInflater.from(rv.getContext());
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv)
    {
        super.onDetachedFromRecyclerView(rv);

        // Releases the inflater, which holds a Context, once no RecyclerView uses the adapter;
        // onAttachedToRecyclerView takes a new one from the next RecyclerView.
        inflater = null;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // A null tag fails when it is unboxed and a non-Integer tag fails the cast; both throw
            // into the catch below.
            int pos = (int) view.getTag();
            if (onCollectionItemSelectedListener != null)
            {
                onCollectionItemSelectedListener.onItemSelected(pos, elements);
            }
        }
        catch (Exception ex)
        {
            // Ignore clicks on views without a usable position tag
        }
    }

    public void setSeason(VHXCollection season)
    {
        // Only swaps the field; no notify call is made, so rows already bound are not redrawn.
        this.collection = season;
    }

    public void setOnCollectionItemSelectedListener(CollectionPagerAdapter.OnCollectionItemSelectedListener listener)
    {
        this.onCollectionItemSelectedListener = listener;
    }

    @Override
    public void onError(RetrofitError error, int page)
    {
        // Only errors without a response (network failures) are reported
        if (error.getResponse() == null)
        {
            if (onCollectionItemSelectedListener != null)
            {
                onCollectionItemSelectedListener.onNetworkError();
            }
        }
    }
}
