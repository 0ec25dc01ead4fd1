/*
 * Shows a playlist as a list of up-next video cells, one per playlist entry, all of the same view
 * type. Holders get the playlist and the selection listener when they are created, and the current
 * playlist on every bind. updateItems swaps the playlist and rebinds everything.
 */
package tv.vhx.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import tv.vhx.R;
import tv.vhx.video.playback.Playlist;

public class UpNextAdapter extends RecyclerView.Adapter<UpNextHolder> {

    private OnUpNextItemSelectedListener onUpNextItemSelectedListener;
    private Playlist playlist;
    private final LayoutInflater inflater;
    private Context context;

    public UpNextAdapter(Context context, Playlist playlist) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.playlist = playlist;
    }

    @Override
    public UpNextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UpNextHolder upNextHolder = new UpNextHolder(playlist, inflater.inflate(R.layout.up_next_cell_layout, parent, false));
        // The listener is copied into each holder at creation, so set it before the list creates
        // holders; later calls do not reach existing ones.
        upNextHolder.setOnUpNextItemSelectedListener(onUpNextItemSelectedListener);
        return upNextHolder;
    }

    @Override
    public void onBindViewHolder(UpNextHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            // The holder binds by position in the adapter's current playlist.
            holder.bindVideo(playlist, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // every item is a video
        return 1;
    }

    @Override
    public int getItemCount() {
        return playlist.size();
    }

    public void updateItems(Playlist playlist) {
        // The item count follows the new playlist immediately after the full refresh.
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public void setOnUpNextItemSelectedListener(OnUpNextItemSelectedListener onUpNextItemSelectedListener) {
        this.onUpNextItemSelectedListener = onUpNextItemSelectedListener;
    }

    interface OnUpNextItemSelectedListener {
        void onUpNextItemSelected(int selectedIndex, Playlist playlist);
    }

}
