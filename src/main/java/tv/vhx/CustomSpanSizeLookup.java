/*
 * Grid span rule that lets the first adapter item fill a whole row on tablets when it is not a
 * regular cell; every other item takes one span.
 */
package tv.vhx;

import android.support.v7.widget.GridLayoutManager;

import tv.vhx.util.SizeHelper;

public class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final boolean isPhone;
    private final BaseAdapter adapter;
    private final int wholeRow;

    public CustomSpanSizeLookup(BaseAdapter adapter) {
        this(adapter, 3);
    }

    public CustomSpanSizeLookup(BaseAdapter adapter, int wholeRow) {
        this.adapter = adapter;
        this.wholeRow = wholeRow;
        isPhone = !SizeHelper.isTablet(adapter.getContext());
    }

    @Override
    public int getSpanSize(int position) {
        // isPhone is fixed at construction. With the default wholeRow of 3, position 0 of a
        // non-CELL type spans 3 on a tablet; on a phone, or from position 1 on, the result is 1.
        if (!isPhone && position <= 0 && adapter.getItemViewType(position) != BaseAdapter.CELL) {
            return wholeRow;
        } else {
            return 1;
        }
    }
}
