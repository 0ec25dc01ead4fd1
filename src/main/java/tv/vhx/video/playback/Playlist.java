/*
 * Holds an ordered list of video ids that can be passed between Android components as a
 * Parcelable. Items come only from the VHXVideo entries of a list. Parceling writes the whole list
 * as one JSON string through Gson, and CREATOR parses it back with fromString. subList is
 * overridden to return a separate Playlist copy rather than a view.
 */
package tv.vhx.video.playback;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;

public class Playlist extends ArrayList<PlaylistItem> implements Parcelable {

    public Playlist() {}

    public Playlist(List<VHXListItem> listItems) {
        // Non-video items are dropped. For example, a list of three with one non-video entry
        // yields two items.
        for (VHXListItem listItem: listItems) {
            if (listItem instanceof VHXVideo) {
                this.add(new PlaylistItem(listItem));
            }
        }
    }

    public static Playlist fromVideos(List<VHXVideo> videos) {

        List<VHXListItem> items = new ArrayList<VHXListItem>();
        // Widens the list type so the filtering constructor can take it. Every element passes its
        // VHXVideo check.
        items.addAll(videos);

        return new Playlist(items);
    }

    public String serializeToString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static Playlist fromString(String jsonItems) {
        Gson gson = new Gson();
        return gson.fromJson(jsonItems, Playlist.class);
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(serializeToString());
    }

    @NonNull
    @Override
    public Playlist subList(int fromIndex, int toIndex) {
        // Unlike ArrayList's view, the result is an independent list, so adding or removing on it
        // leaves this playlist unchanged. The items themselves are shared.
        Playlist subList = new Playlist();
        subList.addAll(super.subList(fromIndex, toIndex));
        return subList;
    }

    @NonNull
    public Playlist subList(int fromIndex) {
        // Runs from fromIndex to the end. A fromIndex equal to size gives an empty playlist.
        return subList(fromIndex, this.size());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return Playlist.fromString(in.readString());
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
    //endregion
}
