package tv.vhx.start;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's text toasts: an app that targets SDK 28 gets a toast with a view, on screen while the
 * toast is up (2 s, or 3.5 s when long) and gone when it hides or is cancelled. Robolectric's text
 * toasts have no view. Used by the start program and the tests alike (robolectric.properties).
 */
@Implements(Toast.class)
public class ToastShadow extends ShadowToast {

    private Handler main;
    private final Runnable hide = this::hide;

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getString(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }

    @Implementation
    @Override
    protected void show() {
        super.show();
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.removeCallbacks(hide);
        if (getView().getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            windowManager().addView(getView(), params);
        }
        main.postDelayed(hide, getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    @Implementation
    @Override
    protected void cancel() {
        super.cancel();
        hide();
    }

    private void hide() {
        View view = getView();
        if (view != null && view.getParent() != null) {
            windowManager().removeViewImmediate(view);
        }
    }

    private static WindowManager windowManager() {
        return (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
    }
}
