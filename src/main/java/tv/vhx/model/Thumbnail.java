package tv.vhx.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the image URLs of an item.
 */
public class Thumbnail {

    public String small;

    public String medium;

    public String large;

    public String blurred;

    @SerializedName("is_default")
    public boolean isDefault;

    public Thumbnail() {
    }
}
