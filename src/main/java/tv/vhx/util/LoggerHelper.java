package tv.vhx.util;

import android.util.Log;

import tv.vhx.BuildConfig;

/**
 * Debug logging, written only in debug builds. The tag is the simple class name of the source,
 * or its full name for anonymous classes; a null source logs under "VHX".
 */
public class LoggerHelper {

    private static final String DEFAULT_TAG = "VHX";

    public static void debugLog(Object source, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(getTag(source), String.valueOf(message));
        }
    }

    private static String getTag(Object source) {
        if (source == null) {
            return DEFAULT_TAG;
        }
        String tag = source.getClass().getSimpleName();
        return tag.isEmpty() ? source.getClass().getName() : tag;
    }
}
