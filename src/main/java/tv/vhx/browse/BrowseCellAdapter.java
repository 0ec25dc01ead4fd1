/*
 * Backs one collection's horizontal row of cells. The continue watching collection (id -1) binds
 * its cells with progress shown. Each bound view stores its position as a tag, and a click reports
 * that position, the full element list and the collection id to the listener, so a see-more click
 * reports position 20.
 */
package tv.vhx.browse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import retrofit.RetrofitError;

import tv.vhx.R;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.svod.ListItemAdapter;

/**
 * Implements an adapter for the
 *  {@link VHXListItem}s of one {@link VHXCollection},
 *  showing at most 20 cells followed by a "see more" cell.
 */

public class BrowseCellAdapter extends ListItemAdapter<BrowseCellHolder> implements View.OnClickListener {

    private static final int CELL = 0;
    private static final int SEE_MORE = 1;

    private final LayoutInflater inflater;
    private final BrowseAdapter.OnBrowseItemSelectedListener onBrowseItemSelectedListener;
    /**
     * Copied from the collection at construction and passed with every click.
     */
    private final long id;
    private final VHXCollection collection;
    private final boolean showProgress;
    
    public BrowseCellAdapter(Context ctx, VHXCollection collection, BrowseAdapter.OnBrowseItemSelectedListener onBrowseItemSelectedListener) {
        super(ctx, collection);
        this.onBrowseItemSelectedListener = onBrowseItemSelectedListener;
        this.collection = collection;
        this.id = collection.vhxId;
        // -1 is the id of the continue watching collection
        this.showProgress = collection.vhxId == -1L;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public BrowseCellHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return (type == CELL) ?
        		new BrowseCellHolder(inflater.inflate(R.layout.browse_cell, viewGroup, false))
        		: new BrowseCellHolder(inflater.inflate(R.layout.see_more_cell, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BrowseCellHolder viewHolder, int position) {
        int type = getItemViewType(position);
        // The see-more cell is bound with no item and no progress.
        if(type == CELL)
            viewHolder.bind(elements.get(position), showProgress);
        else
            viewHolder.bind(null, false);

        // onClick reads this tag back; all cells, see-more included, share this adapter as click
        // listener.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public void onError(RetrofitError ex, int forPage) {
        // Only failures with no HTTP response are reported to the listener.
        if (ex.getResponse() == null && onBrowseItemSelectedListener != null) {
            onBrowseItemSelectedListener.onNetworkError();
        }
    }
    
    public VHXCollection getCollection() {
		return collection;
	}
    
    @Override
    public int getItemCount(){
        // For example, 35 elements give 21 items, 12 give 12, and a null list gives 0.
        return (elements == null) ? 0 : (elements.size() > 20 ? 21 : elements.size());
    }

    @Override
    public int getItemViewType(int position){
        // Position 20 exists only when there are more than 20 elements, so exactly 20 elements
        // show no see-more cell.
        return (elements.size() > 20 && position == 20) ? SEE_MORE : CELL;
    }

    @Override
    public boolean isStillLoading() {
        return false;
    }

    @Override
    public void setElements(List<VHXListItem> elements, boolean areFromDatabase) {
        super.setElements(elements, areFromDatabase);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        try {
            // If the tag is not an Integer the cast throws, and the click is only printed and
            // ignored.
            int position = (int) v.getTag();
            if (onBrowseItemSelectedListener != null) {
                onBrowseItemSelectedListener.onSelectedItem(position, elements, id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
    	// Two adapters are equal when their collections share a non-null hmURI; an adapter whose
    	// collection has a null hmURI equals no object. BrowseAdapter's indexOf and remove on its
    	// adapter list go through this comparison.
    	return obj != null 
    			&& obj instanceof BrowseCellAdapter 
    			&& getCollection().hmURI != null
    			&& getCollection().hmURI.equals(((BrowseCellAdapter) obj).getCollection().hmURI);
    }
    
}
