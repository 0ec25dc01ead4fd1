package tv.vhx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import tv.vhx.BuildConfig;

/**
 * Short toasts. A null context (a fragment already detached) shows nothing. Calls from a
 * background thread are moved to the main thread.
 */
public class ToastHelper {

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, final String message) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Developer messages, shown only in debug builds.
     */
    public static void debugToast(Context context, String message) {
        if (BuildConfig.DEBUG) {
            showToast(context, message);
        }
    }
}
