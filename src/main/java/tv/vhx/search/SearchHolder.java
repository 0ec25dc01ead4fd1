/*
 * Holds one search row, which may be a result cell, a loading cell or a message cell; lookups for
 * views missing from the inflated layout stay null. bindItem fills a result row with thumbnail,
 * title, video count or duration and play icon, and routes clicks to the adapter's listener.
 * bindMessage shows the placeholder text and icon. The parent item is kept in a static field
 * shared by all holders and set by the adapter.
 */
package tv.vhx.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import tv.vhx.BaseActivity;
import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.SizeHelper;

public class SearchHolder extends BaseHolder implements View.OnClickListener {

    private SearchAdapter.OnSearchItemSelectedListener onSearchItemSelectedListener;
    private final ImageView playIcon;
    private final TextView message;
    private final TextView description;
    private final TextView itemTitle;
    private final ImageView messageIcon;
    private final RoundedImageView itemHeader;
    private final boolean isTablet;
    private VHXListItem listItem;
    /**
     * Static, so setParentInfo updates it for every holder at once.
     */
    private static VHXItem item;

    public SearchHolder(View view) {
        super(view);
        itemHeader = view.findViewById(R.id.search_item_header);
        itemTitle = view.findViewById(R.id.search_item_title);
        description = view.findViewById(R.id.search_item_description);
        message = view.findViewById(R.id.search_message);
        messageIcon = view.findViewById(R.id.search_icon);
        isTablet = SizeHelper.isTablet(view.getContext());
        playIcon = view.findViewById(R.id.icon);

        // Only message layouts contain this view.
        if (message != null) {
            message.setGravity((isTablet ? Gravity.TOP : Gravity.CENTER_VERTICAL) | Gravity.CENTER_HORIZONTAL);
        }

    }

    public void bindItem(VHXListItem item) {
        this.listItem = item;
        // The lock flag goes to BaseHolder.decideLock before the row is filled.
        decideLock(item.hasLock(itemView.getContext()));
        View wrapper = itemView.findViewById(R.id.search_item_wrapper);
        // On tablets the wrapper height comes from SizeHelper.getWideScreenHeight.
        if (isTablet && itemHeader != null) {
            ViewGroup.LayoutParams params = wrapper.getLayoutParams();
            Context context = itemView.getContext();

            params.height = SizeHelper.getWideScreenHeight(context, 28, 3);
            wrapper.setLayoutParams(params);
        }

        String thumb = item.getListThumbnail();
        ImageHelper.loadSync(itemHeader, thumb, true);

        itemTitle.setText(item.name);

        if (item instanceof VHXCollection) {
            VHXCollection collection = (VHXCollection)item;

            if (playIcon != null) {
                playIcon.setVisibility(View.GONE);
            }
            // Pluralised by count: 1 gives "1 Video", 0 gives "0 Videos".
            description.setText(collection.itemsCount + " Video" + (collection.itemsCount != 1 ? "s" : ""));
            itemView.setOnClickListener(this);
        }
        else if (item instanceof VHXVideo) {
            String duration = ((VHXVideo)item).getFormattedDuration();

            // Hides the duration when it formats as "0m", meaning under 60 seconds.
            description.setVisibility("0m".equals(duration) ? View.GONE : View.VISIBLE);
            description.setText(duration);

            if (playIcon != null) {
                // The play icon shows only for unlocked videos.
                if (item.hasLock(itemView.getContext())) {
                    playIcon.setVisibility(View.GONE);
                }
                else {
                    playIcon.setVisibility(View.VISIBLE);
                }
            }

            // Items that are neither a collection nor a video get no click listener.
            itemView.setOnClickListener(this);
        }

    }

    public void bindMessage(String message, Drawable drawable) {
        // Undoes the INVISIBLE state set when the message view was created.
        itemView.setVisibility(View.VISIBLE);

        this.message.setText(message);
        messageIcon.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View view) {
        // Blocks repeated taps on the view before the selection is passed on.
        BaseActivity.disableMultipleClicks(view);
        if (onSearchItemSelectedListener != null) {
            onSearchItemSelectedListener.onSearchItemSelected(listItem);
        }
    }

    static void setParentInfo(VHXItem item) {
        SearchHolder.item = item;
    }

    void setOnSearchItemSelectedListener(SearchAdapter.OnSearchItemSelectedListener listener) {
        onSearchItemSelectedListener = listener;
    }
}
