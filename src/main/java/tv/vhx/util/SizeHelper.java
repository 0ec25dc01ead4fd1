package tv.vhx.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * Device class checks and screen measurements. Widths and heights are in pixels of the current
 * orientation; arguments named dp are converted with the display density.
 */
public class SizeHelper {

    /**
     * Tablet layouts are used from a smallest width of 600dp.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * Width of a 4K (UHD) display mode, in pixels.
     */
    private static final int WIDTH_4K = 3840;

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    /**
     * A television: the UI mode says so, or the device has the leanback feature.
     */
    public static boolean isTV(Context context) {
        int modeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return modeType == Configuration.UI_MODE_TYPE_TELEVISION
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static boolean isFireTV(Context context) {
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /**
     * The app keeps the system bars opaque, so activities are never laid out under the navigation
     * bar.
     */
    public static boolean hasTransparentNavBar() {
        return false;
    }

    /**
     * True when the display offers a mode at least 3840 pixels wide. Display modes exist from API
     * 23; older devices report false.
     */
    public static boolean accept4K(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        Display display = windowManager.getDefaultDisplay();
        for (Display.Mode mode : display.getSupportedModes()) {
            if (Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight()) >= WIDTH_4K) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. For example, 16dp at density 3 gives
     * 48px.
     */
    public static int getPixels(Context context, int dp) {
        return getPixels(context, (float) dp);
    }

    public static int getPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * The screen width less bordersDp (converted to pixels).
     */
    public static int getScreenWidth(Context context, int bordersDp) {
        return getScreenWidth(context) - getPixels(context, bordersDp);
    }

    /**
     * The 16:9 height for the full screen width. For example, 1080px wide gives 607px.
     */
    public static int getWideScreenHeight(Context context) {
        return getScreenWidth(context) * 9 / 16;
    }

    /**
     * The 16:9 height of one of columns cells sharing the screen width less bordersDp.
     */
    public static int getWideScreenHeight(Context context, int bordersDp, int columns) {
        return getScreenWidth(context, bordersDp) / columns * 9 / 16;
    }

    /**
     * The screen width divided by ratio. For example, 1080px and 1.58 give 683px.
     */
    public static int getWidthForRatio(Context context, double ratio) {
        return (int) (getScreenWidth(context) / ratio);
    }

    /**
     * Also taken from the screen width, so a row sized with a smaller ratio than its cells'
     * width ratio is taller than their 16:9 images.
     */
    public static int getHeightForRatio(Context context, double ratio) {
        return (int) (getScreenWidth(context) / ratio);
    }

    public static int getBiggerScreenDimension(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getSmallerScreenDimension(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
