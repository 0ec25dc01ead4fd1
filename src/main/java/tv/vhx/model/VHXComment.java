/*
 * A comment row tied to a video, built from JSON whose embedded customer and self link store()
 * flattens into columns. getUserName and getUserThumb read the customer for display, and the
 * setCustomer overloads let a comment be built locally before storing. The customer has no
 * @Column, so after a reload only the copied name and thumbnails remain.
 */
package tv.vhx.model;

import com.activeandroid.annotation.Column;
import com.google.gson.annotations.SerializedName;

public class VHXComment extends VHXListItem {

    @SerializedName("_embedded")
    private InnerObject _embedded;
    @SerializedName("_links")
    private Links _links;
    @Column(name = "videoId")
    @SerializedName("video_id")
    public long videoId;
    @Column(name = "content")
    @SerializedName("content")
    public String content;
    @Column(name = "commentsCount")
    @SerializedName("comments_count")
    public int comments_count;

    @Column(name = "hmURI")
    public String hmURI;

    public String getUserName() {
        String userName = _embedded.customer.userName;
        if (userName == null || "".equals(userName)) {
            userName = _embedded.customer.email;
            if (userName == null) {
                userName = "User";
            }else{
                userName = userName.substring(0, userName.indexOf('@'));
            }
        }
        return userName;
    }

    /**
     * Creates the embedded holder on demand so a locally built comment can carry a customer.
     */
    public void setCustomer(Customer customer) {
        if (_embedded == null)
            _embedded = new InnerObject();

        _embedded.customer = customer;
    }

    /**
     * The thumbnail is created with the Customer, so its medium URL can be set directly.
     */
    public void setCustomer(String name, String email, String thumbUri) {
        if (_embedded == null)
            _embedded = new InnerObject();

        _embedded.customer = new Customer();
        _embedded.customer.email = email;
        _embedded.customer.userName = name;
        _embedded.customer.thumbnail.medium = thumbUri;
    }

    public String getUserThumb() {
        // Each level can be null when the JSON holds null or setCustomer(null) was used, so each
        // is checked before reading the medium URL.
        if ( _embedded == null || _embedded.customer == null || _embedded.customer.thumbnail == null ) {
            return null;
        }

        return _embedded.customer.thumbnail.medium;
    }

    /**
     * Only the self link is read; a null argument or a missing self leaves hmURI unchanged.
     */
    public void setLinks(Links links) {
        try {
            if ( links != null ) {
                if ( links.self != null ) {
                    hmURI = links.self.href;
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The customer name is copied only together with the thumbnail URLs, and only when a customer
     * with a thumbnail object is present.
     */
    @Override
    public void store() {
        if (_embedded != null && _embedded.customer != null && _embedded.customer.thumbnail != null) {
            this.name = _embedded.customer.userName;
            this.thumbnail_small = _embedded.customer.thumbnail.small;
            this.thumbnail_medium = _embedded.customer.thumbnail.medium;
            this.thumbnail_large = _embedded.customer.thumbnail.large;
        }

        setLinks(_links);

        super.store();
    }

    /**
     * Starts with an empty Customer, so on a fresh holder getUserName finds no name or email and
     * returns "User".
     */
    public class InnerObject {
        @SerializedName("customer")
        public Customer customer = new Customer();
    }

    public class Customer {
        @SerializedName("email")
        public String email;
        @SerializedName("name")
        public String userName;
        @SerializedName("thumbnail")
        public Thumbnail thumbnail = new Thumbnail();
    }

    /**
     * One shape for the link tree and its leaves; setLinks reads only self.href.
     */
    public class Links {
        @SerializedName("self")
        public Links self;
        @SerializedName("files")
        public Links files;
        @SerializedName("site")
        public Links site;
        @SerializedName("href")
        public String href;
    }
}
