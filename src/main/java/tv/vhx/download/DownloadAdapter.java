/*
 * Recycler adapter that lists downloaded videos from the local database, one DownloadHolder per
 * row. The list is loaded in the constructor and replaced by refresh(); refresh() and remove()
 * both apply their change on the main thread before calling notifyDataSetChanged. getItemCount
 * also shows or hides the empty-state view. A row click passes its position, together with a
 * Playlist built from every listed video, to the registered listener.
 */
package tv.vhx.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.download.DLManager;
import tv.vhx.video.playback.Playlist;

class DownloadAdapter extends RecyclerView.Adapter<DownloadHolder> implements View.OnClickListener {
    private final LayoutInflater inflater;
    private final View noOfflineLayout;
    private final Context context;
    private OnDownloadItemSelectedListener onDownloadItemSelectedListener;
    /**
     * Reassigned or changed only inside runnables posted to the main looper.
     */
    private List<VHXOfflineVideo> offlineVideos;

    DownloadAdapter(Context context, View noOfflineLayout) {
        this.context = context;
        this.noOfflineLayout = noOfflineLayout;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setHasStableIds(true);
        offlineVideos = DBManager.getDownloadList();
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadHolder(this, inflater.inflate(R.layout.download_cell_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadHolder holder, int position) {
        holder.bind(offlineVideos.get(position));
        // The tag stores the position that onClick reads back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        int count = offlineVideos.size();
        // Side effect on each count query: a count of 0 shows the no-offline view, and any other
        // count hides it.
        noOfflineLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);

        return count;
    }

    public void remove(final int position) {
        // The item is read now, and that entry (not the index) is removed later on the main thread,
        // so earlier removals cannot shift it onto another video. The file deletion starts
        // immediately.
        final VHXOfflineVideo offlineVideo = offlineVideos.get(position);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                offlineVideos.remove(offlineVideo);
                notifyDataSetChanged();
            }
        });
        // The file deletion does not wait for the posted list removal to run.
        DLManager.instance().delete(context, offlineVideo);
    }

    public void refresh() {
        // The database is read on the calling thread, which for DownloadsFragment is a background
        // thread; only the swap happens on the main thread.
        final List<VHXOfflineVideo> newOfflineVideos = DBManager.getDownloadList();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                offlineVideos = newOfflineVideos;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        try {
            // The tag holds the position set at bind time; a missing or non-Integer tag throws
            // here, and the exception is only logged.
            int position = (int) view.getTag();
            if (onDownloadItemSelectedListener != null) {
                onDownloadItemSelectedListener.onDownloadItemSelected(position, new Playlist(getPlaylist()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is resolved to its VHXVideo by vhxId in list order, so list position 2 is
     * playlist entry 2. An entry missing from the database adds null.
     */
    private List<VHXListItem> getPlaylist() {
        List<VHXListItem> videos = new ArrayList<>();
        for (VHXOfflineVideo v : offlineVideos) {
            videos.add(DBManager.get(VHXVideo.class, v.vhxId));
        }
        return videos;
    }

    void setOnDownloadItemSelectedListener(OnDownloadItemSelectedListener onDownloadItemSelectedListener) {
        this.onDownloadItemSelectedListener = onDownloadItemSelectedListener;
    }

    interface OnDownloadItemSelectedListener {
        void onDownloadItemSelected(int position, Playlist playlist);
    }
}
