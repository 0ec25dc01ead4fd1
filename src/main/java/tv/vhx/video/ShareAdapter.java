/*
 * Lists share targets under a header row. When one is tapped, it closes the share dialog and
 * points the shared intent at that target's package. Option rows are offset by one from the
 * shareOptions list, so position n binds option n - 1.
 */
package tv.vhx.video;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tv.vhx.R;
import tv.vhx.api.ShareDialog;

/**
 * The header layout sits at position 0, with share options in the rows after it.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareOptionHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<ShareOption> shareOptions;
    private final Intent shareIntent;
    private final ShareDialog shareDialog;

    public ShareAdapter(ShareDialog shareDialog, ArrayList<ShareOption> shareOptions, Intent shareIntent) {
        this.shareDialog = shareDialog;
        this.shareOptions = shareOptions;
        this.shareIntent = shareIntent;
        inflater = (LayoutInflater) shareDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty option list still shows the header.
        return shareOptions.size() + 1;
    }

    @Override
    public ShareOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResource = viewType == HEADER ? R.layout.share_header : R.layout.share_item;
        // Inflated with no parent, so the root layout's own layout parameters from XML are not
        // applied.
        return new ShareOptionHolder(inflater.inflate(layoutResource, null));
    }

    @Override
    public void onBindViewHolder(ShareOptionHolder holder, int position) {
        // The header row is never bound; only share items read from the list.
        if (holder.getItemViewType() == SHARE_ITEM) {
            // Example: position 3 binds shareOptions.get(2).
            holder.bind(shareOptions.get(position - 1));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : SHARE_ITEM;
    }

    private static final int HEADER = 0;
    public static final int SHARE_ITEM = 1;
    /**
     * Simple Holder to contain Share Option
     */
    public class ShareOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView textView;
        private final ImageView imageView;
        /**
         * Set on bind and read on click; the header holder never has it set.
         */
        private String packageName;

        public ShareOptionHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_share);
            imageView = itemView.findViewById(R.id.icon_share);
            itemView.setOnClickListener(this);
        }

        public void bind(ShareOption shareOption) {
            textView.setText(shareOption.getTitle());
            imageView.setImageDrawable(shareOption.getIcon());
            packageName = shareOption.getPackageName();
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, then the intent is limited to the chosen package. Any
            // exception shows a toast naming the option.
            try {
                if (shareDialog != null)
                    shareDialog.dismiss();
                shareIntent.setPackage(packageName);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(v.getContext(), "Error! Could not share through " + textView.getText(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
