/*
 * View holder base that toggles an optional lock overlay and sets an item's bottom margin, with
 * extra room for comment rows.
 */
package tv.vhx;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.vhx.util.SizeHelper;
import tv.vhx.video.CommentHolder;

public class BaseHolder extends RecyclerView.ViewHolder {
    private final View lockOverlay;

    protected BaseHolder(View itemView) {
        super(itemView);
        // Null for layouts without a lock_overlay view; decideLock then does nothing.
        lockOverlay = itemView.findViewById(R.id.lock_overlay);
    }

    protected void decideLock(final boolean shouldShowLock) {
        if (lockOverlay != null) {
            lockOverlay.setVisibility(shouldShowLock ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Needs RecyclerView.LayoutParams on the item. A CommentHolder gets the pixels for 16 plus
     * those for 70; any other holder gets only the 16.
     */
    public void addNeededPadding() {
        int needToAddPixels = SizeHelper.getPixels(itemView.getContext(), 16);
        if (this instanceof CommentHolder) {
            needToAddPixels += SizeHelper.getPixels(itemView.getContext(), 70);
        }
        ((RecyclerView.LayoutParams)itemView.getLayoutParams()).bottomMargin = needToAddPixels;
    }

    public void clearPadding() {
        ((RecyclerView.LayoutParams)itemView.getLayoutParams()).bottomMargin = 0;
    }
}
