/*
 * Builds the leanback image cards used in browse rows: a String item becomes a "View More..."
 * tile, while a VHXListItem shows its name, a subtitle and a thumbnail loaded through ImageHelper.
 * Selection colors are read from resources when each view holder is created and kept in fields,
 * and an overridden setSelected swaps the card between them. Videos get either their parent name
 * or a formatted time-left string, depending on the constructor flag. Every callback catches and
 * logs its exceptions, so a failure leaves the card partly bound, or gives a null holder from
 * onCreateViewHolder.
 */
package tv.vhx.tv.presenter;

import android.content.res.Resources;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import java.util.Locale;

import tv.vhx.R;
import tv.vhx.model.PlayState;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.ImageHelper;

public class CardPresenter extends Presenter {

    /**
     * Both colors stay at -1 until onCreateViewHolder resolves them, are re-read on every card
     * creation, and are used by updateCardBackgroundColor whenever a card's selection changes.
     */
    private int mSelectedBackgroundColor = -1;
    private int mDefaultBackgroundColor = -1;
    private boolean showParent = false;

    public CardPresenter() {
    }

    /**
     * Displays the parent name instead of the time left for Videos.
     *
     * @param showParent
     */
    public CardPresenter(boolean showParent) {
        this.showParent = showParent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        try {
            mDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.menu_color);
            mSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.action_bar_color);

            ImageCardView cardView = new ImageCardView(parent.getContext()) {
                @Override
                public void setSelected(boolean selected) {
                    // Recolors before the framework handles selection, so each selection toggle
                    // also swaps the card between the two colors.
                    updateCardBackgroundColor(this, selected);
                    super.setSelected(selected);
                }
            };

            cardView.setFocusable(true);
            cardView.setFocusableInTouchMode(true);

            // Gives a new card the unselected color without waiting for a setSelected call.
            updateCardBackgroundColor(cardView, false);

            return new ViewHolder(cardView);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * If info_field cannot be found, the exception is caught before the card's own background is
     * set, so neither area changes color.
     */
    private void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        try {

            int color = selected ? mSelectedBackgroundColor : mDefaultBackgroundColor;

            // Color both the info area and the card itself.
            view.findViewById(R.id.info_field).setBackgroundColor(color);
            view.setBackgroundColor(color);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        try {

            ImageCardView cardView = (ImageCardView) viewHolder.view;

            // The String is shown as the subtitle under the fixed "View More..." title.
            if (item instanceof String) {

                cardView.setTitleText("View More...");
                cardView.setContentText(item.toString());
                cardView.setMainImage(ContextCompat.getDrawable(cardView.getContext(), R.drawable.tile_more));

            } else {

                // Any other item must be a VHXListItem; another type fails this cast, the error is
                // only logged, and the card keeps its previous content.
                VHXListItem listItem = (VHXListItem) item;
                cardView.setTitleText(listItem.name);

                if (listItem instanceof VHXCollection) {
                    VHXCollection collection = (VHXCollection) listItem;
                    cardView.setContentText(collection.getFormattedCount());
                } else if (listItem instanceof VHXVideo) {
                    VHXVideo video = (VHXVideo) listItem;

                    // Display timeleft or parent collection name depending on display mode
                    String contentText = showParent ? video.parentName : getTimeLeft(video);

                    video.getPlayState();

                    cardView.setContentText(contentText);
                }

                Resources res = cardView.getResources();
                int width = res.getDimensionPixelSize(R.dimen.card_width);
                int height = res.getDimensionPixelSize(R.dimen.card_height);

                cardView.setMainImageDimensions(width, height);

                // Only set the main image when we know the thumbnail exists.
                String thumbnailUrl = listItem.getListThumbnail(cardView.getContext());
                // A null URL leaves the image view as it is, which after onUnbindViewHolder means
                // empty.
                if (thumbnailUrl != null) {
                    ImageHelper.load(cardView.getMainImageView(), thumbnailUrl);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

        try {

            ImageCardView cardView = (ImageCardView) viewHolder.view;
            // Clearing both images stops a recycled card from showing the previous item's artwork
            // when the next item has no thumbnail.
            cardView.setBadgeImage(null);
            cardView.setMainImage(null);
            cardView.setCardType(ImageCardView.CARD_TYPE_INFO_UNDER);

            // Reset the card to its unselected colors before it is reused.
            updateCardBackgroundColor(cardView, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the saved play state's duration if one exists, otherwise the full duration; e.g. 5400 s
     * gives 90 min, over 59, so 1 h and 30 min, "1h 30m left" with a play state; 2700 s without
     * one gives "45m"; under 60 s gives "0m".
     */
    private String getTimeLeft(VHXVideo video) {
        PlayState playState = video.getPlayState();
        long seconds = playState != null ? playState.duration : video.duration_seconds;
        long minutes = seconds / 60;
        String timeLeft;
        if (minutes > 59) {
            int hours = (int) (minutes / 60);
            long mins = minutes % 60;
            timeLeft = String.format(Locale.US, "%dh %02dm", hours, mins);
        } else {
            timeLeft = String.format(Locale.US, "%dm", minutes);
        }
        if (playState != null) {
            timeLeft += " left";
        }
        return timeLeft;
    }
}
