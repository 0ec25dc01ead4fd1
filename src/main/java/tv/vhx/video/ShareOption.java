package tv.vhx.video;

import android.graphics.drawable.Drawable;

/**
 * One app offered in the share sheet: its label, its icon and the package the share intent is
 * sent to.
 */
public class ShareOption {

    private String title;
    private Drawable icon;
    private String packageName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
