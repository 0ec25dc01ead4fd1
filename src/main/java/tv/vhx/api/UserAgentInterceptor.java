/*
 * Adds a User-Agent header to each Retrofit request, built from the app name, version name, device
 * name and device OS.
 */
package tv.vhx.api;

import android.content.Context;

import retrofit.RequestInterceptor;

import tv.vhx.BuildConfig;
import tv.vhx.R;
import tv.vhx.util.DeviceHelper;

public class UserAgentInterceptor implements RequestInterceptor {

    private static final String USER_AGENT_HEADER = "User-Agent";

    private Context context = null;

    /**
     * Holds the application context, not the given one; a null argument leaves the field null.
     */
    public UserAgentInterceptor(Context context) {
        if (context != null)
            this.context = context.getApplicationContext();
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader(USER_AGENT_HEADER, getUserAgent());
    }

    public String getUserAgent() {
        // Yields the shape "<app name>/<version>(<device>, <os>)", with no space before the
        // parenthesis.
        return context.getString(R.string.app_name) + "/" +
                BuildConfig.VERSION_NAME +
                "(" +
                DeviceHelper.getDeviceName() +
                ", " +
                DeviceHelper.getDeviceOS() +
                ")";
    }

}
