/*
 * Base for models shown as list cards: name, description, three thumbnail sizes, and a resized
 * thumbnail URL. getListThumbnail(Context) rebuilds the medium thumbnail through imgix at card
 * size, and hasLock, which subclasses override, decides whether a lock watermark is added.
 */
package tv.vhx.model;

import android.content.Context;
import android.net.Uri;

import com.activeandroid.annotation.Column;
import com.google.gson.annotations.SerializedName;
import com.imgix.URLBuilder;

import java.util.HashMap;
import java.util.Map;

import tv.vhx.Preferences;
import tv.vhx.R;

public abstract class VHXListItem extends BaseModel {
    @Column(name = "name")
    @SerializedName("name")
    public String name;
    @Column(name = "description")
    @SerializedName("description")
    public String description;
    @Column(name = "thumbnail_small")
    public String thumbnail_small;
    @Column(name = "thumbnail_medium")
    public String thumbnail_medium;
    @Column(name = "thumbnail_large")
    public String thumbnail_large;

    VHXListItem() {

    }
    public boolean hasDescription() {
        // Whitespace-only descriptions count as absent.
        return description != null && !description.trim().isEmpty();
    }

    private String getNonLockedThumb() {
        return thumbnail_medium;
    }

    void addImgixParams(Context context, Map<String, String> params, int width, int height) {
        params.put("w", String.valueOf(width));
        params.put("h", String.valueOf(height));
        params.put("markx", "0");
        params.put("marky", "0");

        // hasLock is dispatched dynamically, so a subclass's override decides the watermark.
        if (hasLock(context)) {
            params.put("mark", "http://vhx.imgix.net/assets/icon-lock-tvos.png");
        }
    }

    public String getListThumbnail() {
        return getNonLockedThumb();
    }

    public String getListThumbnail(Context context) {
        String thumbUri = getNonLockedThumb();
        if ( thumbUri == null ) {
            return null;
        }

        // Drops everything from the first '?' on, so img.jpg?w=10 becomes img.jpg; a string
        // without '?' is unchanged.
        thumbUri = thumbUri.replaceAll("([^\\?]+)\\?.*", "$1");

        Uri uri = Uri.parse(thumbUri)
                .buildUpon()
                .build();

        String host = uri.getHost();
        String path = uri.getPath();
        // Only host and path are kept; the imgix builder makes the new URL from them and the
        // params below.
        URLBuilder urlBuilder = new URLBuilder(host);

        Map<String, String> params = new HashMap<>();

        // Card dimensions in pixels become the w and h parameters.
        int width = context.getResources().getDimensionPixelSize(R.dimen.card_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.card_height);

        addImgixParams(context, params, width, height);

        return urlBuilder.createURL(path, params);
    }

    public boolean hasLock(Context context) {
        // Base rule: every item is locked when freemium is off.
        return !Preferences.with(context).isFreemiumEnabled();
    }
}
