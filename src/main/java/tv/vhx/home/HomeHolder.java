/*
 * Renders one home cell: the title, a header thumbnail in a 16:9 box, and a click that reports the
 * bound item. On phones the cell spans the full screen width and its side padding is removed. On
 * tablets the width is a fraction of the screen, so several cells fit in a row. bind must run
 * before a click can report anything, and the listener is set once, when the holder is created.
 */
package tv.vhx.home;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.vhx.BaseActivity;
import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.model.VHXItem;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.SizeHelper;

class HomeHolder extends BaseHolder implements View.OnClickListener {

    private final ImageView header;
    private final TextView title;
    private VHXItem item;
    private HomeAdapter.OnHomeItemSelectedListener onHomeItemSelectedListener;

    HomeHolder(View itemView) {
        super(itemView);

        header = itemView.findViewById(R.id.home_cell_header);
        title = itemView.findViewById(R.id.home_cell_title);
    }

    public void bind(VHXItem item) {
        this.item = item;

        title.setText(item.title);

        if (!SizeHelper.isTablet(itemView.getContext())) {
            // Keeps the top and bottom padding but zeroes left and right, so the phone cell runs
            // edge to edge.
            itemView.setPadding(0, itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
            title.setPadding(SizeHelper.getPixels(title.getContext(), 12), 0, 0, 0);
        }


        View wrapper = itemView.findViewById(R.id.item_wrapper);
        // Only layouts that contain the wrapper are sized here; without it the header keeps its
        // layout size.
        if (wrapper != null) {
            boolean portrait = itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            int width;
            if (!SizeHelper.isTablet(itemView.getContext())) {
                width = SizeHelper.getScreenWidth(itemView.getContext(), 0);
            } else {
                int borders = 24;
                // Portrait fits about 3.3 cells across and landscape about 4.5. For example, if
                // getScreenWidth returns 1200 in landscape, the width is (int)(1200 / 4.5) = 266.
                double widthDivisor = portrait ? 3.3 : 4.5;

                width = (int) (SizeHelper.getScreenWidth(itemView.getContext(), borders) / widthDivisor);
            }

            // 0.5625 is 9/16. A width of 266 gives (int)149.625 = 149.
            int height = (int) (width * 0.5625f);
            wrapper.getLayoutParams().width = width;
            wrapper.getLayoutParams().height = height;
        }

        ImageHelper.loadSync(header, item.thumbnail_medium, true);

        // Set again on every bind; a recycled holder just replaces the listener with itself.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        BaseActivity.disableMultipleClicks(v);

        // Guards holders whose listener was never set, such as those built before the adapter
        // received one.
        if (onHomeItemSelectedListener != null) {
            onHomeItemSelectedListener.onHomeItemSelected(item);
        }
    }

    void setOnHomeItemSelectedListener(HomeAdapter.OnHomeItemSelectedListener onHomeItemSelectedListener) {
        this.onHomeItemSelectedListener = onHomeItemSelectedListener;
    }
}
