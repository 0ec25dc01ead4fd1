package tv.vhx.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for the search results. In a grid (tablets, 3 columns) the cells get equal gaps of 7dp
 * between them and at both edges, so a row of 3 loses 28dp to gaps, the borders
 * SizeHelper.getWideScreenHeight(context, 28, 3) sizes the cells with; rows get the same gap
 * below. Items spanning a whole row (messages) and single-column lists (phones) get only the gap
 * below.
 */
public class GridDecoration extends RecyclerView.ItemDecoration {

    private static final int SPACING_DP = 7;

    private final int spacing;

    public GridDecoration(Context context) {
        this.spacing = SizeHelper.getPixels(context, SPACING_DP);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;

        if (!(parent.getLayoutManager() instanceof GridLayoutManager)
                || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (spanCount <= 1 || params.getSpanSize() >= spanCount) {
            return;
        }
        // Column c of n gets spacing - c * spacing / n on the left and (c + 1) * spacing / n on the
        // right, so every gap, edges included, is one spacing wide and all cells are equally wide.
        int column = params.getSpanIndex();
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
    }
}
