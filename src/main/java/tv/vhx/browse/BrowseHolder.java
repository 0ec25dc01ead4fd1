/*
 * Lays out one browse row: a title above a horizontal list of cells fed by a BrowseCellAdapter.
 * bind sizes the row height from SizeHelper, sets padding and the title's max width, attaches the
 * adapter and wires a click on the wrapper. That click reports the row's collection id to a
 * listener, which may be set before or after bind.
 */
package tv.vhx.browse;

import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.util.SizeHelper;

public class BrowseHolder extends BaseHolder {

    private TextView title;
    private RecyclerView list;
    private BrowseAdapter.OnBrowseItemSelectedListener onBrowseItemSelectedListener;
    private final View wrapper;

    public BrowseHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.browse_list_cell_title);
        list = itemView.findViewById(R.id.browse_list_cell_list);
        // Horizontal, not reversed, so cells scroll left to right.
        list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        wrapper = itemView.findViewById(R.id.browse_list_cell_wrapper);
    }

    /**
     * Only fixes the row height and finds the wrapper. bind uses title and list, which only the
     * single-argument constructor assigns.
     */
    public BrowseHolder(View itemView, int height) {
        super(itemView);

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = height;
        itemView.setLayoutParams(params);

        wrapper = itemView.findViewById(R.id.browse_list_cell_wrapper);
    }

    public void bind(final BrowseCellAdapter adapter) {
        boolean portrait = itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Row multipliers are slightly larger than the cell ones (2.4, 3.9, 1.58), which leaves
        // room for the title.
        double multiplier = portrait ? 2.6 : 4.3;
        if (!SizeHelper.isTablet(itemView.getContext())) {
            multiplier = 1.74;
        }

        int padding = (int) itemView.getContext().getResources().getDimension(R.dimen.browse_cell_margin_left);
        list.setPadding(padding, 0, 0, 0);

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = SizeHelper.getHeightForRatio(itemView.getContext(), multiplier);
        itemView.setLayoutParams(params);

        title.setText(adapter.getCollection().name);
        list.setAdapter(adapter);
        // A zero change duration makes item updates redraw at once instead of animating.
        list.getItemAnimator().setChangeDuration(0);

        // Limit the title width to the screen width minus 1.5 times the list padding.
        int titlePadding = (int) itemView.getContext().getResources().getDimension(R.dimen.browse_title_margin_left);
        title.setPadding(titlePadding, 0, 0, 0);
        // With a 1080 px screen and 32 px padding, the title is capped at 1080 - 48 = 1032 px.
        title.setMaxWidth((int)(SizeHelper.getScreenWidth(itemView.getContext()) - (padding * 1.5)));

        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after bind still receives clicks.
                if (onBrowseItemSelectedListener != null) {
                    // -1 and null mark a tap on the whole row rather than on one cell.
                    onBrowseItemSelectedListener.onSelectedItem(-1, null, adapter.getCollection().vhxId);
                }
            }
        });
    }

    public void setOnBrowseItemSelectedListener(BrowseAdapter.OnBrowseItemSelectedListener listener) {
        this.onBrowseItemSelectedListener = listener;
    }
}
