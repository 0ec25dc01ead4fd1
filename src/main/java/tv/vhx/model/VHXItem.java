/*
 * A purchasable item and its videos, saved from JSON. store() flattens the thumbnail, the embedded
 * site colour and the link tree into columns before saving, so the nested objects matter only on
 * the instance being stored. getVideos reads the VHXVideo rows that reference this row,
 * getPurchaseType and isPackage classify purchaseType, and getUri and getDomain return stored
 * links. singleVideo is a separate slot kept in memory.
 */
package tv.vhx.model;

import android.graphics.Color;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.sql.Date;
import java.util.List;

@Table(name = "VHXItem")
public class VHXItem extends BaseModel {
    @Column(name = "purchaseType")
    @SerializedName("purchase_type")
    public String purchaseType;
    @Column(name = "description")
    @SerializedName("description")
    public String description;
    @SerializedName("_embedded")
    private InnerObject _embedded;
    @SerializedName("_links")
    private InnerObject _links;
    @Column(name = "thumbnail_small")
    private String thumbnail_small;
    @Column(name = "thumbnail_medium")
    public String thumbnail_medium;
    @Column(name = "thumbnail_large")
    private String thumbnail_large;
    @Column(name = "thumbnail_blurred")
    private String thumbnail_blurred;
    @Column(name = "thumbnail_isDefault")
    private boolean thumbnail_isDefault;
    @Column(name = "links_self")
    private String links_self;
    @Column(name = "links_site")
    public String links_site;
    @Column(name = "links_videos")
    private String links_videos;
    @Column(name = "links_buyPage")
    public String links_buyPage;
    @Column(name = "links_homePage")
    public String links_homePage;
    @Column(name = "links_customers")
    private String links_customers;
    @Column(name = "sku")
    @SerializedName("sku")
    public String sku;
    @Column(name = "title")
    @SerializedName("title")
    public String title;
    @Column(name = "expiresAt")
    @SerializedName("expires_at")
    public Date expiresAt;
    @Column(name = "purchasedAt")
    @SerializedName("purchased_at")
    public Date purchasedAt;
    @Column(name = "isActive")
    @SerializedName("is_active")
    boolean isActive;
    @Column(name = "trailerUrl")
    @SerializedName("trailer_url")
    public String trailerUrl;
    @Column(name = "trailerEmbedCode")
    @SerializedName("trailer_embed_code")
    public String trailerEmbedCode;
    /**
     * Not read from JSON directly; store() parses it from the embedded site colour, so "#FF0000"
     * becomes 0xFFFF0000, opaque red.
     */
    @Column(name = "color")
    public int color;
    @Column(name = "videosCount")
    @SerializedName("videos_count")
    public int videosCount;
    @Column(name = "categoriesCount")
    @SerializedName("categories_count")
    public int categoriesCount;
    @Column(name = "isPreOrder")
    @SerializedName("is_preorder")
    public boolean isPreOrder;
    @SerializedName("thumbnail")
    private Thumbnail _thumbnail;

    private VHXVideo singleVideo;

    public List<VHXVideo> getVideos() {
        // ActiveAndroid's getMany returns the VHXVideo rows whose "item" column holds this row's
        // database id, not its vhxId.
        return this.getMany(VHXVideo.class, "item");
    }

    public String getUri() {
        return links_self;
    }

    public VHXPurchaseType getPurchaseType() {
        return VHXPurchaseType.fromString(purchaseType);
    }

    public boolean isPackage() {
        // True for PACKAGE, PURCHASE and RENTAL; SUBSCRIPTION and NONE, which covers null and
        // unknown strings, are not packages.
        return getPurchaseType() != VHXPurchaseType.SUBSCRIPTION && getPurchaseType() != VHXPurchaseType.NONE;
    }

    @Override
    public void store() {
        // Copied only when present, so a payload without a thumbnail keeps the current column
        // values.
        if (_thumbnail != null) {
            this.thumbnail_small = _thumbnail.small;
            this.thumbnail_medium = _thumbnail.medium;
            this.thumbnail_large = _thumbnail.large;
            this.thumbnail_blurred = _thumbnail.blurred;
            this.thumbnail_isDefault = _thumbnail.isDefault;

        }

        // Color.parseColor throws on a missing or unknown color string. That is printed and the
        // color left unset; the links below are still copied.
        try {
            if (_embedded != null) {
                if (_embedded.site != null) {
                    this.color = Color.parseColor(_embedded.site.color);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each link is copied only when its node is present; a failure partway, caught below,
            // leaves earlier links copied and later ones unchanged.
            if (_links != null) {
                if (_links.self != null)
                    links_self = _links.self.href;
                if (_links.site != null)
                    links_site = _links.site.href;
                if (_links.videos != null)
                    links_videos = _links.videos.href;
                if (_links.homePage!= null ) {
                    links_homePage = _links.homePage.href;
                    // Values not starting with "http" (https passes too) get the http scheme
                    // prefixed, so getDomain returns a value with a scheme.
                    if (!links_homePage.startsWith("http")) {
                        links_homePage = "http://" + links_homePage;
                    }
                }
                if( _links.customers != null ) {
                    links_customers = _links.customers.href;
                }
                if(_links.buyPage != null ) {
                    links_buyPage = _links.buyPage.href;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.store();
    }

    public void setSingleVideo(VHXVideo singleVideo) {
        // No @Column, so storing or reloading the item neither writes nor restores it.
        this.singleVideo = singleVideo;
    }

    public VHXVideo getSingleVideo() {
        return this.singleVideo;
    }

    public String getDomain() {
        return links_homePage;
    }

    public enum VHXPurchaseType {
        PACKAGE,
        PURCHASE,
        RENTAL,
        SUBSCRIPTION,
        NONE;

        private static final String PACKAGE_TYPE = "package";
        private static final String PURCHASE_TYPE = "purchase";
        private static final String RENTAL_TYPE = "rental";
        private static final String SUBSCRIPTION_TYPE = "subscription";

        public static VHXPurchaseType fromString(String typeStringValue) {
            // Exact, case-sensitive matches; the constant-first equals gives false for null, so
            // null, "Package" or any other string yields NONE.
            return PACKAGE_TYPE.equals(typeStringValue) ? PACKAGE : (
                    PURCHASE_TYPE.equals(typeStringValue) ? PURCHASE : (
                            RENTAL_TYPE.equals(typeStringValue) ? RENTAL : (
                            SUBSCRIPTION_TYPE.equals(typeStringValue) ? SUBSCRIPTION : NONE)));
        }
    }

    private class InnerObject {
        @SerializedName("site")
        public InnerObject site;
        @SerializedName("videos")
        public InnerObject videos;
        @SerializedName("home_page")
        public InnerObject homePage;
        @SerializedName("buy_page")
        public InnerObject buyPage;
        @SerializedName("self")
        public InnerObject self;
        @SerializedName("customers")
        public InnerObject customers;
        @SerializedName("href")
        public String href;
        /**
         * Read only on the site node under _embedded.
         */
        @SerializedName("color")
        public String color;
    }
}
