/*
 * Routes leanback card clicks to the matching screen: a video opens video details, a collection
 * opens collection details, and a String item opens a full grid for the row's parent collection.
 * Subclasses supply two lookups keyed by the clicked row's id, or by 0 when no row is given: the
 * items in that row and the collection the row belongs to. Before a screen starts, the row's list
 * is handed over through static setters. For a video it goes to ActivityExtraHelper as the
 * playlist, and for the grid it goes to VerticalGridFragment.
 */
package tv.vhx.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.ActivityOptionsCompat;

import java.util.ArrayList;

import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.ActivityExtraHelper;

abstract class DefaultItemViewClickedListener implements OnItemViewClickedListener {

    /**
     * Cast to Activity for the shared-element transition, so it must be an Activity context.
     */
    private Context context;

    public DefaultItemViewClickedListener(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // A null row falls back to id 0, and that id is passed to both abstract lookups.
        long rowId = (row != null) ? row.getId() : 0;
        ArrayList<VHXListItem> listItems = getListItems(rowId);

        if (item instanceof VHXVideo) {
            VHXVideo video = (VHXVideo) item;

            // Stays -1 when the video is not found or the search is skipped. The search runs only
            // when the row has a list and either has no parent or a parent with a positive vhxId.
            // For example, a video with id 42 sitting third in the list gives pos 2.
            int pos = -1;
            if (listItems != null && (getParent(rowId) == null || getParent(rowId).vhxId > 0)) {
                for (int i = 0; i < listItems.size(); i++) {
                    VHXListItem listItem = listItems.get(i);
                    if (listItem.vhxId == video.vhxId) {
                        pos = i;
                        break;
                    }
                }
            }

            Intent intent = new Intent(context, VideoDetailsActivity.class);
            intent.putExtra("videoId", video.vhxId);
            intent.putExtra("position", pos);

            // The playlist is set even when pos is -1 or listItems is null.
            ActivityExtraHelper.setPlaylist(listItems);

            // The card's image is the shared element named "hero", so itemViewHolder.view must be
            // an ImageCardView or the cast throws.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    ((Activity) context),
                    ((ImageCardView) itemViewHolder.view).getMainImageView(),
                    "hero").toBundle();
            context.startActivity(intent, bundle);
        } else if (item instanceof VHXCollection) {
            VHXListItem collection = (VHXListItem) item;

            Intent intent = new Intent(context, CollectionDetailsActivity.class);
            intent.putExtra("collectionId", collection.vhxId);

            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    ((Activity) context),
                    ((ImageCardView) itemViewHolder.view).getMainImageView(),
                    "hero").toBundle();
            context.startActivity(intent, bundle);
        } else if (item instanceof String) {
            // A String item opens the grid only when the row has a parent collection; otherwise
            // the click does nothing.
            VHXCollection collection = getParent(rowId);
            if (collection != null) {
                Intent intent = new Intent(context, VerticalGridActivity.class);
                intent.putExtra("collectionId", collection.vhxId);
                intent.putExtra("viewMore", true);

                VerticalGridFragment.setItems(listItems);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Both lookups get the row id computed in onItemClicked, which may be 0, and the click
     * handling tolerates a null result from either.
     */
    public abstract ArrayList<VHXListItem> getListItems(long rowId);
    public abstract VHXCollection getParent(long rowId);
}
