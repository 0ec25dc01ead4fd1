package tv.vhx.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.vhx.BaseActivity;
import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.ImageHelper;
import tv.vhx.video.playback.Playlist;

/**
 * One up-next row: thumbnail, title and duration of a stored video, a lock when it is locked, and
 * an ellipsis that opens the item's dialog. A tap on the row selects the item.
 */
public class UpNextHolder extends BaseHolder implements View.OnClickListener {

    private Playlist playlist;
    private final ImageView thumb;
    private final TextView title;
    private final TextView duration;
    private final View ellipsis;
    private UpNextAdapter.OnUpNextItemSelectedListener onUpNextItemSelectedListener;
    private int position;

    public UpNextHolder(Playlist playlist, View view) {
        super(view);
        this.playlist = playlist;
        thumb = view.findViewById(R.id.up_next_thumb);
        title = view.findViewById(R.id.up_next_title);
        duration = view.findViewById(R.id.up_next_duration);
        ellipsis = view.findViewById(R.id.up_next_ellipsis);
        view.setOnClickListener(this);
    }

    /**
     * The position in the playlist also goes on the ellipsis as an Integer tag; the ellipsis's
     * onClick (ellipsisPressed) reads it.
     */
    public void bindVideo(Playlist playlist, int position) {
        this.playlist = playlist;
        this.position = position;
        ellipsis.setTag(position);

        VHXVideo video = DBManager.get(VHXVideo.class, playlist.get(position).id);
        if (video == null) {
            title.setText(null);
            duration.setText(null);
            thumb.setImageDrawable(null);
            decideLock(false);
            return;
        }

        ImageHelper.loadSync(thumb, video.getListThumbnail(), true);
        title.setText(video.name);
        String formattedDuration = video.getFormattedDuration();
        // Videos under a minute format as "0m", so no duration is shown for them.
        duration.setText("0m".equals(formattedDuration) ? null : formattedDuration);
        decideLock(video.hasLock(itemView.getContext()));
    }

    public void setOnUpNextItemSelectedListener(UpNextAdapter.OnUpNextItemSelectedListener onUpNextItemSelectedListener) {
        this.onUpNextItemSelectedListener = onUpNextItemSelectedListener;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.disableMultipleClicks(view);
        if (onUpNextItemSelectedListener != null) {
            onUpNextItemSelectedListener.onUpNextItemSelected(position, playlist);
        }
    }
}
