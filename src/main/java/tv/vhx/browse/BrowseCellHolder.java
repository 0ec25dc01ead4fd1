/*
 * Sizes and fills one thumbnail cell of a browse row from a list item. Each bind or
 * bindPlaceholder sizes the image to a 16:9 frame whose width comes from SizeHelper, with the
 * multiplier chosen by tablet and orientation. bind then branches on the item type. Collections
 * show an item count and keep the play icon and progress bar hidden. Videos show a subtitle or the
 * time left, a play icon unless locked, and a watched-percentage bar. Both types load their
 * thumbnail into the rounded image view.
 */
package tv.vhx.browse;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import github.nisrulz.stackedhorizontalprogressbar.StackedHorizontalProgressBar;

import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.SizeHelper;

public class BrowseCellHolder extends BaseHolder  {

    /**
     * Container whose layout params are resized on each bind; the thumbnail itself is drawn into
     * collection.
     */
    private final View image;
    private final TextView title;
    private final TextView videos;
    private final RoundedImageView collection;
    private final StackedHorizontalProgressBar progress;
    private final View lock;

    public BrowseCellHolder(View itemView) {
        super(itemView);

        image = itemView.findViewById(R.id.browse_cell_image);
        title = itemView.findViewById(R.id.browse_cell_title);
        videos = itemView.findViewById(R.id.browse_cell_videos);
        progress = itemView.findViewById(R.id.browse_cell_continue_progress);
        collection = itemView.findViewById(R.id.browse_cell_collection);
        lock = itemView.findViewById(R.id.lock_overlay);

        // The play icon starts hidden; only the video branch of bind can show it again.
        final View play = itemView.findViewById(R.id.browse_cell_play);
        if (play != null) {
            play.setVisibility(View.GONE);
        }
    }

    public void bind(VHXListItem data, boolean useTimeLeft) {
        boolean portrait = itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Phones use 1.58 in either orientation; the 2.4 and 3.9 values apply only on tablets.
        double multiplier = portrait ? 2.4 : 3.9;
        if (!SizeHelper.isTablet(itemView.getContext())) {
            multiplier = 1.58;
        }

        image.getLayoutParams().width = SizeHelper.getWidthForRatio(itemView.getContext(), multiplier);
        // 0.5625 is 9/16, so a 320 px wide image gets 180 px height.
        image.getLayoutParams().height = (int) (image.getLayoutParams().width * 0.5625);

        if (data != null) {
            title.setText(data.name);

            if (data instanceof VHXCollection) {
                videos.setText(((VHXCollection)data).getFormattedCount());
                // Every branch sets the lock, play and progress views explicitly, so a recycled
                // holder never keeps another item's state.
                lock.setVisibility(data.hasLock(lock.getContext()) ? View.VISIBLE : View.GONE);

                // Collections show no play icon.
                final View play = itemView.findViewById(R.id.browse_cell_play);
                if (play != null) {
                    play.setVisibility(View.GONE);
                }
                // Nor a progress bar, which a reused holder may still show.
                progress.setVisibility(View.GONE);
            } else if (data instanceof VHXVideo) {
                VHXVideo video = (VHXVideo)data;

                String textAttribute = video.parentName;
                // Videos inside a collection whose vhxId is positive get a blank subtitle rather
                // than a time left.
                if (data.getOwner() instanceof VHXCollection
                        && ((VHXCollection)data.getOwner()).vhxId > 0) {
                    textAttribute = "";
                }

                // The time left is shown only when parentName is null; an empty string still wins
                // over it.
                videos.setText(textAttribute != null ? textAttribute : getTimeLeft(video.getPlayState()));
                lock.setVisibility(data.hasLock(lock.getContext()) ? View.VISIBLE : View.GONE);

                // Unlocked videos show the play icon; locked ones hide what a reused holder showed.
                final View continuePlay = itemView.findViewById(R.id.browse_cell_play);
                if (continuePlay != null) {
                    continuePlay.setVisibility(data.hasLock(lock.getContext()) ? View.GONE : View.VISIBLE);
                }

                // Without useTimeLeft, an unwatched video hides the bar; with it, the bar shows
                // even at 0%.
                if (!useTimeLeft && getPercentageViewed(video.getPlayState()) <= 0) {
                    progress.setVisibility(View.GONE);
                    progress.setProgress(0);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    progress.setMax(100);
                    progress.setProgress(getPercentageViewed(video.getPlayState()));
                }

                // Videos drop any border on the thumbnail, while collections keep the one the
                // layout gives them.
                collection.setBorderWidth(0f);
                collection.setBorderColor(0);
            }

            // Runs for any non-null item, including types that are neither collection nor video.
            ImageHelper.loadSync(collection, data.getListThumbnail(), true);
        }
    }

    /**
     * Resizes the cell the same way as bind but leaves text, overlays and thumbnail unchanged.
     */
    public void bindPlaceholder() {
        boolean portrait = itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        double multiplier = portrait ? 2.4 : 3.9;
        if (!SizeHelper.isTablet(itemView.getContext())) {
            multiplier = 1.58;
        }

        image.getLayoutParams().width = SizeHelper.getWidthForRatio(itemView.getContext(), multiplier);
        image.getLayoutParams().height = (int) (image.getLayoutParams().width * 0.5625);
    }

    private int getPercentageViewed(PlayState playState) {
        // For example, timecode 30 of duration 120 gives 30 * 100 / 120 = 25.
        return playState == null ? 0 : (int)(playState.timecode * 100f / playState.duration);
    }

    private String getTimeLeft(PlayState playState) {
        String timeLeft;

        if (playState == null) {
            timeLeft = "";
        } else {
            // Integer division drops the leftover seconds: 7500 s remaining gives 125 minutes,
            // then "2h 05m left".
            long minutes = (playState.duration - playState.timecode) / 60;

            if (minutes > 59) {
                int hours = (int) (minutes / 60);
                timeLeft = String.format("%dh %02dm left", hours, minutes % 60);
            } else if (minutes > 1) {
                timeLeft = String.format("%dm left", minutes);
            } else {
                int seconds = (playState.duration - playState.timecode);
                timeLeft = String.format("%ds left", seconds);
            }
        }

        return timeLeft;
    }
}
