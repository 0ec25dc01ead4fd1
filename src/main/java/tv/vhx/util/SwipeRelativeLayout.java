package tv.vhx.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports drags and taps on it to an OnInteractionListener. A drag past the
 * touch slop becomes a horizontal or a vertical swipe, by its larger direction, while swiping is
 * enabled (it is taken from the children then). A touch that ends without moving past the slop
 * and that no child handled is a tap, whether swiping is enabled or not.
 */
public class SwipeRelativeLayout extends RelativeLayout {

    public interface OnInteractionListener {
        /**
         * @param amount horizontal move in pixels since the last report (right is positive)
         */
        void onSwipingHorizontal(float amount);

        /**
         * @param amount vertical move in pixels since the last report (down is positive)
         */
        void onSwipingVertical(float amount);

        /**
         * @param state 1 after a horizontal swipe, 2 after a vertical one
         */
        void onFinishedSwiping(int state);

        void onTap();
    }

    private static final int NONE = 0;
    private static final int HORIZONTAL = 1;
    private static final int VERTICAL = 2;

    private final int touchSlop;
    private OnInteractionListener listener;
    private boolean swipeEnabled;
    private int swipeState = NONE;
    /**
     * Set once the touch has moved past the slop, so its end is no tap.
     */
    private boolean moved;
    // Raw (screen) coordinates: the listener may move or scale this view while it is dragged.
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public SwipeRelativeLayout(Context context) {
        this(context, null);
    }

    public SwipeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swipeState = NONE;
                break;
        }
        return swipeState != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (trackMove(event)) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    if (listener != null) {
                        if (swipeState == HORIZONTAL) {
                            listener.onSwipingHorizontal(x - lastX);
                        } else {
                            listener.onSwipingVertical(y - lastY);
                        }
                    }
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swipeState != NONE) {
                    finishSwipe();
                } else if (!moved && listener != null) {
                    listener.onTap();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (swipeState != NONE) {
                    finishSwipe();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startTouch(MotionEvent event) {
        downX = lastX = event.getRawX();
        downY = lastY = event.getRawY();
        swipeState = NONE;
        moved = false;
    }

    /**
     * Notes a move past the slop and, while swiping is enabled, decides the swipe's direction.
     * Returns whether a swipe is under way.
     */
    private boolean trackMove(MotionEvent event) {
        if (swipeState == NONE) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                moved = true;
                if (swipeEnabled) {
                    swipeState = Math.abs(dx) > Math.abs(dy) ? HORIZONTAL : VERTICAL;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        }
        return swipeState != NONE;
    }

    private void finishSwipe() {
        int state = swipeState;
        swipeState = NONE;
        if (listener != null) {
            listener.onFinishedSwiping(state);
        }
    }
}
