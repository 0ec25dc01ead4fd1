/*
 * Adapter for a list of season names. Each row shows its name in white with a check icon when its
 * index equals the selected one, or in 60% white otherwise. A separator line shows under every row
 * except the last. Tapping a row passes that row's index to SeasonsListener.selected.
 */
package tv.vhx.svod;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.vhx.R;

public class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.SeasonsHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<String> items;
    private final int selected;
    private final SeasonsListener listener;

    public SeasonsAdapter(Context context, List<String> items, int selected, SeasonsListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public SeasonsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = inflater.inflate(R.layout.seasons_cell, parent, false);
        return new SeasonsHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(SeasonsHolder holder, int position) {
        // selected is a fixed index, so only that row is highlighted. With 4 items, position 3 is
        // last and hides its line.
        holder.bind(items.get(position), position, position == selected, position == items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SeasonsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title;
        private final View check;
        private final View line;
        /**
         * Holders are reused for different rows, so the index is refreshed on each bind; a click
         * reports the most recently bound row.
         */
        private int position;

        public SeasonsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.seasons_title);
            check = itemView.findViewById(R.id.seasons_icon);
            line = itemView.findViewById(R.id.seasons_line);
        }

        public void bind(String text, int position, boolean selected, boolean last) {
            title.setText(text);
            title.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.white_60));
            check.setVisibility(selected ? View.VISIBLE : View.GONE);
            line.setVisibility(last ? View.GONE : View.VISIBLE);
            this.position = position;
            // The holder itself is the click listener, so re-registering on each bind changes
            // nothing but the stored position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.selected(position);
        }
    }

    /**
     * Receives the index of the tapped season row.
     */
    public interface SeasonsListener {
        void selected(int position);
    }
}
