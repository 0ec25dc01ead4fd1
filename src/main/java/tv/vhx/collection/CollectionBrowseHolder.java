/*
 * Holds the views of one browse cell or loading cell and fills them from a list item. The
 * constructor looks up every view id, so fields missing from the inflated layout stay null; bind
 * assumes a browse layout and bindLoading a loading layout. bind sets the lock state, title, play
 * button and thumbnail for every item. It also sizes the image to a 16:9 box that depends on phone
 * or tablet and orientation, and writes a description that differs for collections and videos.
 * Videos also get a watch-progress bar.
 */
package tv.vhx.collection;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import github.nisrulz.stackedhorizontalprogressbar.StackedHorizontalProgressBar;

import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.SizeHelper;

public class CollectionBrowseHolder extends BaseHolder
{
    private final TextView title;
    private final TextView description;
    private final ImageView thumb;
    private final View loading;
    private final View image;
    private final View play;
    private final StackedHorizontalProgressBar progress;

    public CollectionBrowseHolder(View itemView)
    {
        super(itemView);

        // Phones drop the cell's own padding; tablets keep the layout's.
        if (!SizeHelper.isTablet(itemView.getContext()))
        {
            itemView.setPadding(0, 0, 0, 0);
        }

        title = itemView.findViewById(R.id.browse_cell_title);
        description = itemView.findViewById(R.id.browse_cell_videos);
        thumb = itemView.findViewById(R.id.browse_cell_collection);
        image = itemView.findViewById(R.id.browse_cell_image);
        play = itemView.findViewById(R.id.browse_cell_play);
        progress = itemView.findViewById(R.id.browse_cell_continue_progress);
        loading = itemView.findViewById(R.id.loading);
    }

    public void bind(VHXListItem item)
    {
        decideLock(item.hasLock(itemView.getContext()));

        // Pad and size the image container
        if (image != null)
        {
            boolean portrait = itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            int paddingTop = SizeHelper.getPixels(image.getContext(), 5);
            int paddingLeft = SizeHelper.getPixels(image.getContext(), 5);
            int paddingBottom = SizeHelper.getPixels(image.getContext(), 5);
            int paddingRight;

            // Phones get 11dp of right padding and tablets in portrait get 0. Tablets in landscape
            // keep whatever padding the image view already has.
            if (!SizeHelper.isTablet(itemView.getContext()))
            {
                paddingRight = SizeHelper.getPixels(image.getContext(), 11);
                image.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
            else if (portrait)
            {
                paddingRight = SizeHelper.getPixels(image.getContext(), 0);
                image.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            image.getLayoutParams().width = !SizeHelper.isTablet(itemView.getContext()) ? SizeHelper.getScreenWidth(itemView.getContext(), 16) : SizeHelper.getWidthForRatio(itemView.getContext(), portrait ? 3.3 : 4.5);
            // The factor 0.5625 is 9/16, so a width of 320px gives a height of 180px.
            image.getLayoutParams().height = (int) (image.getLayoutParams().width * .5625);
        }

        title.setText(item.name);

        // A collection has its play button hidden again below, whatever its lock state.
        play.setVisibility(item.hasLock(itemView.getContext()) ? View.GONE : View.VISIBLE);

        // Fill in the description text
        if (item instanceof VHXCollection)
        {
            VHXCollection collection = (VHXCollection) item;
            itemView.findViewById(R.id.browse_cell_play).setVisibility(View.GONE);
            description.setText(collection.getFormattedCount());
        }
        else if (item instanceof VHXVideo)
        {
            VHXVideo video = (VHXVideo) item;
            // Episode 3 gives "Episode 3 • " followed by the formatted duration. An episode number
            // of 0 or less shows the duration alone.
            description.setText((video.episode_number > 0 ? "Episode " + video.episode_number + " \u2022 " : "") + video.getFormattedDuration());

            progress.setMax(100);
            int percentage = getPercentageViewed(video.getPlayState());
            // The bar appears only once some part of the video has been watched; an item with no
            // play state counts as 0.
            if (percentage > 0)
            {
                progress.setVisibility(View.VISIBLE);
            }
            else
            {
                progress.setVisibility(View.GONE);
            }
            progress.setProgress(getPercentageViewed(video.getPlayState()));

            // For videos the lock is decided again from the video itself, after the earlier call
            // at the top.
            decideLock(video.hasLock(itemView.getContext()));
        }

        // Load the thumbnail
        ImageHelper.loadSync(thumb, item.thumbnail_medium, false);
    }

    private int getPercentageViewed(PlayState playState)
    {
        // A timecode of 30 with a duration of 120 gives 3000/120 = 25. Float division means a zero
        // duration yields Integer.MAX_VALUE, or 0 when the timecode is also 0, instead of
        // throwing.
        return (playState == null) ? 0 : (int) ((playState.timecode * 100f) / playState.duration);
    }

    public void bindLoading(boolean isTablet)
    {
        if (isTablet)
        {
            // The cast requires the loading view's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loading.getLayoutParams();
            loadingParams.topMargin = SizeHelper.getPixels(itemView.getContext(), 32);
            // On tablets the spinner moves from the centre of the cell to horizontally centred,
            // 32dp from the top. Phones keep the layout's own placement.
            loadingParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            loading.setLayoutParams(loadingParams);
        }
    }
}
