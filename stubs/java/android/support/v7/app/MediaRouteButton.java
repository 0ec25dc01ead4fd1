// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteButton (no registry serves it):
// the cast button. It draws a cast icon (filled while a route matching its selector is selected)
// and, when clicked, shows a plain dialog that lists the routes matching its selector (the
// stand-in Cast framework publishes one device) or, while connected, offers to stop casting.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteButton extends View {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private Drawable remoteIndicator;
    private boolean attached;

    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoute();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            refreshRoute();
        }
    };

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setContentDescription("Cast");
        // The library reads its indicator from the theme's media route button style; this stub
        // always starts with its own drawn icon.
        setRemoteIndicatorDrawable(new CastIcon(getResources().getDisplayMetrics().density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        if (!this.selector.equals(selector)) {
            this.selector = selector;
            if (attached) {
                MediaRouter.getInstance(getContext()).addCallback(selector, routerCallback);
            }
            refreshRoute();
        }
    }

    public void setRemoteIndicatorDrawable(Drawable d) {
        if (remoteIndicator != null) {
            remoteIndicator.setCallback(null);
            unscheduleDrawable(remoteIndicator);
        }
        remoteIndicator = d;
        if (d != null) {
            d.setCallback(this);
            d.setState(getDrawableState());
        }
        invalidate();
    }

    /** True while a route that matches this button's selector is selected. */
    boolean isRemoteRouteSelected() {
        MediaRouter.RouteInfo route = MediaRouter.getInstance(getContext()).getSelectedRoute();
        return route != null && route.matchesSelector(selector);
    }

    /** Shows the route chooser, or the "connected" dialog while a matching route is selected. */
    public boolean showDialog() {
        // The library returns false unless attached and shows its chooser or controller dialog
        // fragment through a FragmentActivity's FragmentManager, throwing IllegalStateException
        // without one; this stub builds a plain AlertDialog from any context and always returns
        // true.
        final MediaRouter router = MediaRouter.getInstance(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (isRemoteRouteSelected()) {
            builder.setTitle(router.getSelectedRoute().getName())
                    .setMessage("Casting")
                    .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                        }
                    })
                    .setNegativeButton("Close", null);
        } else {
            final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
            for (MediaRouter.RouteInfo route : router.getRoutes()) {
                if (route.matchesSelector(selector)) {
                    routes.add(route);
                }
            }
            builder.setTitle("Cast to");
            if (routes.isEmpty()) {
                builder.setMessage("No devices found");
            } else {
                CharSequence[] names = new CharSequence[routes.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = routes.get(i).getName();
                }
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        router.selectRoute(routes.get(which));
                    }
                });
            }
            builder.setNegativeButton("Cancel", null);
        }
        builder.show();
        return true;
    }

    private void refreshRoute() {
        refreshDrawableState();
        setContentDescription(isRemoteRouteSelected() ? "Cast: connected" : "Cast");
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        MediaRouter.getInstance(getContext()).addCallback(selector, routerCallback);
        refreshRoute();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        MediaRouter.getInstance(getContext()).removeCallback(routerCallback);
        super.onDetachedFromWindow();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The library also merges the checkable state while a route is connecting; this stub has
        // no connecting state and merges only the checked state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (selector != null && isRemoteRouteSelected()) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (remoteIndicator != null && remoteIndicator.isStateful()) {
            remoteIndicator.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == remoteIndicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The library measures from its minimum size, the indicator's intrinsic size and padding;
        // this stub always asks for 48 dp per side, resolved against the specs.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (remoteIndicator == null) {
            return;
        }
        int w = remoteIndicator.getIntrinsicWidth() > 0 ? remoteIndicator.getIntrinsicWidth() : getWidth();
        int h = remoteIndicator.getIntrinsicHeight() > 0 ? remoteIndicator.getIntrinsicHeight() : getHeight();
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
        remoteIndicator.setBounds(left, top, left + w, top + h);
        remoteIndicator.draw(canvas);
    }

    /** The default cast icon: a screen outline with waves; the screen is filled while connected. */
    private static final class CastIcon extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private boolean connected;

        CastIcon(float density) {
            this.density = density;
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (24 * density);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (24 * density);
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            boolean now = false;
            for (int s : state) {
                now |= s == android.R.attr.state_checked;
            }
            if (now != connected) {
                connected = now;
                invalidateSelf();
                return true;
            }
            return false;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float u = b.width() / 24f;
            RectF screen = new RectF(b.left + 2 * u, b.top + 4 * u, b.right - 2 * u, b.bottom - 4 * u);
            paint.setStyle(connected ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawRect(screen, paint);
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 1; i <= 3; i++) {
                float r = i * 4 * u;
                RectF arc = new RectF(b.left - r, b.bottom - 2 * u - r, b.left + r, b.bottom - 2 * u + r);
                canvas.drawArc(arc, 270, 90, false, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
