/*
 * Holds the views of one row of the package list, whichever of the section, loading, header or
 * video cell layouts it was built from, so lookups of views that layout lacks give null. The
 * header constructor fixes the row height, the cell constructor keeps the package item for clicks,
 * and bindItem sizes the cell and loads its thumbnail. A click reports the package item and the
 * bound element index to the listener that PackageAdapter sets.
 */
package tv.vhx.item;

import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.vhx.BaseActivity;
import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.SizeHelper;

class PackageHolder extends BaseHolder implements View.OnClickListener {

    /**
     * Static, so every holder sees the values from the most recently created PackageAdapter; only
     * setParentInfo writes them.
     */
    public static String title;
    public static String domain;
    public static int color;

    private final TextView itemTitle;
    private final ImageView headerImage;
    private final TextView sectionTitle;
    private PackageAdapter.OnPackageItemSelectedListener onPackageItemSelectedListener;
    private VHXItem item;
    private int position;

    PackageHolder(View itemView) {
        super(itemView);
        this.sectionTitle = itemView.findViewById(R.id.package_section_title);
        this.itemTitle = itemView.findViewById(R.id.package_item_title);
        this.headerImage = itemView.findViewById(R.id.package_item_header);
    }

    PackageHolder(View itemView, int height) {
        this(itemView);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = height;
        itemView.setLayoutParams(params);
    }

    PackageHolder(View itemView, VHXItem item) {
        this(itemView);
        boolean isTablet = SizeHelper.isTablet(itemView.getContext());
        if (!isTablet) {
            // Phones paint the cell with the app background color; tablets keep the color from the
            // layout.
            itemView.setBackgroundColor(ContextCompat.getColor(itemTitle.getContext(), R.color.app_background));
        }
        this.item = item;
    }

    public void bindItem(final VHXListItem vhxVideo, int position) {
        // The click listener is set again at each bind, so a recycled cell reports the position it
        // was last bound to.
        itemView.setOnClickListener(this);

        itemTitle.setText(vhxVideo.name);
        this.position = position;

        View icon = itemView.findViewById(R.id.svod_playlist_item_play);
        // Stays hidden until the image loads; ImageHelper receives it through the tag set below.
        icon.setVisibility(View.GONE);

        View wrapper = itemView.findViewById(R.id.item_wrapper);
        if (wrapper != null) {
            boolean portrait = itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Tablets divide the width from getScreenWidth(ctx, 24) by 3.3 in portrait or 4.5 in
            // landscape, and phones use the full width; a tablet width of 1000 px in portrait
            // gives a cell 303 px wide and 170 px high.
            wrapper.getLayoutParams().width = SizeHelper.isTablet(itemView.getContext()) ?
                    (int)(SizeHelper.getScreenWidth(itemView.getContext(), 24) / (portrait ? 3.3 : 4.5)) :
                    SizeHelper.getScreenWidth(itemView.getContext(), 0);
            // 16:9 cell
            wrapper.getLayoutParams().height = (int)(wrapper.getLayoutParams().width * 0.5625);
        }

        // The play icon is handed to the image loader through the view tag
        headerImage.setTag(ImageHelper.SHOW_ON_LOAD_TAG, icon);
        ImageHelper.loadSync(headerImage, vhxVideo.getListThumbnail(), true);
    }

    void bindSection(String title) {
        this.sectionTitle.setText(title);
    }

    @Override
    public void onClick(View view) {
        BaseActivity.disableMultipleClicks(view);
        if (this.onPackageItemSelectedListener != null) {
            // Passes the package item from the constructor, not the bound element, together with
            // the element index stored by bindItem.
            this.onPackageItemSelectedListener.onPackageItemSelected(this.item, this.position);
        }
    }

    static void setParentInfo(String title, int color, String domain) {
        PackageHolder.title = title;
        PackageHolder.color = color;
        PackageHolder.domain = domain;
    }

    void setOnPackageItemSelectedListener(PackageAdapter.OnPackageItemSelectedListener onPackageItemSelectedListener) {
        this.onPackageItemSelectedListener = onPackageItemSelectedListener;
    }
}
