/*
 * Maps a JSON collection onto a VHXCollection row. store() writes an order row linking it to its
 * owner, flattens the thumbnail, banner and link objects into columns, derives vhxId from the link
 * when the payload has none, adjusts itemsCount and may mark the type, saves any embedded trailer,
 * and saves the row last. getCollectionType and getFormattedCount read type and count back for
 * display. setOwner must come before store() for an order row to be written.
 */
package tv.vhx.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.vhx.Preferences;
import tv.vhx.api.DBManager;

@Table(name = "VHXCollection")
public class VHXCollection extends VHXListItem {
    @Column(name = "trailerId")
    public long trailerId;
    @Column(name = "slug")
    @SerializedName("slug")
    public String slug;
    @Column(name = "type")
    @SerializedName("type")
    public String type; //series, category, playlist, movie
    @Column(name = "thumbnail_blurred")
    public String thumbnail_blurred;
    @Column(name = "banner_small")
    private String banner_small;
    @Column(name = "banner_medium")
    private String banner_medium;
    @Column(name = "banner_large")
    private String banner_large;
    @Column(name = "banner_blurred")
    private String banner_blurred;
    @Column(name = "links_collection_page")
    private String links_collection_page;
    @Column(name = "itemsCount")
    @SerializedName("items_count")
    public int itemsCount;
    @Column(name = "links_items")
    public String links_items;
    @Column(name = "hmURI")
    public String hmURI;
    @Column(name = "itemId")//id of parent item
    public long itemId;
    @Column(name = "hasFreeVideos")
    @SerializedName("has_free_videos")
    private boolean hasFreeVideos;
    @SerializedName("thumbnail")
    private Thumbnail _thumbnail;
    @SerializedName("banner")
    private Thumbnail _banner;
    @SerializedName("_links")
    private InnerObject _links;
    @SerializedName("_embedded")
    private InnerObject _embedded;
    @SerializedName("videos_count")
    private int videosCount;
    @SerializedName("files_count")
    private int filesCount;
    @SerializedName("seasons_count")
    private int seasonsCount;
    /**
     * Not a column and not set by store(), so it is not saved with the row.
     */
    public List<VHXCollection> seasons;

    public CollectionType getCollectionType() {
        return CollectionType.fromString(type);
    }

    public String getFormattedCount() {
        // itemsCount 1 gives "1 Season"; 0 and 3 take the plural, as in "3 Seasons".
        String plural = (itemsCount == 1) ? "" : "s";

        // A type marked by store(), such as "series*", maps to GENERIC here and is shown as items.
        switch (getCollectionType()) {
            case MOVIE:
                return "";
            case SERIES:
                return itemsCount + " Season" + plural;
            case PLAYLIST:
                return itemsCount + " Video" + plural;
            case CATEGORY:
            case GENERIC:
                return itemsCount + " Item" + plural;
            default:
                return itemsCount + " Item" + plural;
        }
    }

    @Override
    public boolean hasLock(Context context) {
        // Locked only with no free videos, the user logged out, and the base check false, which
        // happens when freemium is enabled; with freemium off this returns false.
        return !hasFreeVideos && !Preferences.with(context).isLoggedIn() && !super.hasLock(context);
    }

    @Override
    public void store() {
        // Only positions below 50 get an order row; with no owner, or an owner of another type,
        // none is written and itemId keeps its value.
        if (position < 50 && _owner instanceof VHXItem) {
            itemId = _owner.vhxId;
            // A collection with no type goes to the item order.
            if (type == null || !type.contains("category")) {
                new VHXItemOrder(_owner.vhxId, vhxId, position).store();
            }else{
                new VHXCollectionsTabOrder(_owner.vhxId, vhxId, position).store();
            }
        }else if(position < 50 && _owner instanceof VHXCollection){
            new VHXCollectionOrder(_owner.vhxId, vhxId, position).store();
        }

        // Copied only when present, so a payload without a thumbnail keeps the current column
        // values.
        if (_thumbnail != null) {
            this.thumbnail_small = _thumbnail.small;
            this.thumbnail_medium = _thumbnail.medium;
            this.thumbnail_large = _thumbnail.large;
            this.thumbnail_blurred = _thumbnail.blurred;
        }

        if (_banner != null) {
            this.banner_small = _banner.small;
            this.banner_medium = _banner.medium;
            this.banner_large = _banner.large;
            this.banner_blurred = _banner.blurred;
        }

        try {
            if (_links != null) {
                // The self link wins for hmURI; the items link fills it only when self is absent.
                if (_links.self != null)
                    hmURI = _links.self.href;
                if (_links.items != null) {
                    links_items = _links.items.href;
                    if (hmURI == null) {
                        hmURI = _links.items.href;
                    }
                }

                // Only when the payload had no id: the first "collections/<digits>" in hmURI
                // supplies it, so a URI containing collections/1234/items yields 1234.
                if (vhxId == 0 && hmURI != null) {
                    String prefix = "collections/";
                    String regexPattern = prefix + "[0-9]+";
                    Pattern pattern = Pattern.compile(regexPattern);

                    Matcher matcher = pattern.matcher(hmURI);

                    if (matcher.find()) {
                        String match = matcher.group();
                        match = match.replace(prefix, "");
                        // A digit run too long for a long makes parseLong throw; the catch below
                        // prints it and vhxId stays 0.
                        this.vhxId = Long.parseLong(match);
                    } else {
                        //no numeric id in the URI, derive a negative one from it
                        this.vhxId = -Math.abs(hash(hmURI));
                    }
                }

                if ( _links.collection_page != null ) {
                    links_collection_page = _links.collection_page.href;
                    // Anything not starting with "http" (https passes too) gets the http scheme
                    // prefixed.
                    if ( !links_collection_page.startsWith("http") ) {
                        links_collection_page = "http://" + links_collection_page;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subtracting files_count and checking to see if itemsCount
        // equals either videos_count or seasons_count

        itemsCount = itemsCount - filesCount;
        // Example: items_count 10 with files_count 2 leaves 8; if neither videos_count nor
        // seasons_count is 8, "series" becomes "series*", read as GENERIC, while "category*" still
        // reads as CATEGORY.
        if ( itemsCount != videosCount &&
                itemsCount != seasonsCount) {
            type += "*";
        }

        if ( _embedded != null && _embedded.trailer != null ) {
            trailerId = _embedded.trailer.vhxId;
            _embedded.trailer.store();
        }

        // With no trailer in this payload, the trailerId already stored for this vhxId is kept,
        // since saving replaces the whole row; the lookup needs vhxId, so it runs after the id
        // derivation above.
        if ( trailerId <= 0 ) {
            VHXCollection collection = DBManager.get(VHXCollection.class, vhxId);
            if ( collection != null ) {
                trailerId = collection.trailerId;
            }
        }

        super.store();
    }

    public String getDomain() {
        return links_collection_page;
    }

    /**
     * Prefers the saved column; before store() has copied it, falls back to the parsed items link.
     */
    public String getItemsUrl() {
        if (links_items == null && _links != null && _links.items != null)
            return _links.items.href;
        else
            return links_items;
    }

    /**
     * Polynomial hash starting at 7: for "ab", 7*31+97 = 314, then 314*31+98 = 9832. Overflow
     * wraps; store() negates the absolute value, so the derived id is never positive.
     */
    private long hash(String string) {
        long h = 7;
        for (int i = 0; i < string.length(); i++) {
            h = h*31+string.charAt(i);
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches any VHXCollection instance, subclasses included, with the same vhxId; otherwise
        // BaseModel's exact-class check decides.
        return (obj != null && obj instanceof VHXCollection && vhxId == ((VHXCollection)obj).vhxId) || super.equals(obj);
    }

    private class InnerObject {
        @SerializedName("self")
        public InnerObject self;
        @SerializedName("items")
        public InnerObject items;
        @SerializedName("trailer")
        public VHXVideo trailer;
        @SerializedName("collection_page")
        public InnerObject collection_page;
        @SerializedName("href")
        public String href;
        @SerializedName("id")
        public long vhxId;
    }

    public enum CollectionType {
        GENERIC,
        SERIES,
        PLAYLIST,
        MOVIE,
        CATEGORY;

        /**
         * Exact lower-case names map directly; null gives GENERIC.
         */
        public static CollectionType fromString(String type) {
            if ( type == null )
                return GENERIC;

            switch (type) {
                case "series":
                    return SERIES;
                case "playlist":
                    return PLAYLIST;
                case "movie":
                    return MOVIE;
                case "category":
                    return CATEGORY;
                default:
                    //types carrying extra characters still count as category
                    return type.contains("category") ? CATEGORY : GENERIC;
            }
        }
    }
}
