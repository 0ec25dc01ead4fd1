package tv.vhx.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

/**
 * Cast button whose icon can take the colour of the other toolbar items.
 */
public class CustomMediaRouteButton extends MediaRouteButton {

    /**
     * The icon the button draws. MediaRouteButton sets it from its own constructor, before this
     * class's fields are assigned, so the field has no initialiser.
     */
    private Drawable remoteIndicator;

    public CustomMediaRouteButton(Context context) {
        super(context);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRemoteIndicatorDrawable(Drawable d) {
        remoteIndicator = d;
        super.setRemoteIndicatorDrawable(d);
    }

    /**
     * Tints the cast icon with color (source-in, so the icon's shape keeps its alpha).
     */
    public void setIconColorFilter(Context context, int color) {
        if (remoteIndicator != null) {
            remoteIndicator.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            invalidate();
        }
    }
}
