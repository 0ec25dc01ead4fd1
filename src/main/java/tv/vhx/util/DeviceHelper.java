package tv.vhx.util;

import android.os.Build;

/**
 * Device description for the User-Agent header.
 */
public class DeviceHelper {

    /**
     * Manufacturer and model, for example "Google Pixel 3". A model that already starts with the
     * manufacturer is returned alone.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * "Android " and the release, for example "Android 9".
     */
    public static String getDeviceOS() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
