/*
 * OkHttp interceptor that reads an ads flag from successful responses to URLs containing
 * "files?format=" and saves it in Preferences; all other responses pass through unchanged.
 */
package tv.vhx.api;

import android.content.Context;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tv.vhx.Preferences;

class HeaderInterceptor implements Interceptor {
    private final Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Codes below 300 count as success here, and the URL is checked on the request that
        // produced the response.
        if(response.code() < 300 && response.request().urlString().contains("files?format=")) {
            try {
                // Only the value 1 enables ads. A missing header makes parseInt throw, and so does
                // a value that is not a number; both land in the catch and disable ads.
                Preferences.with(context).setAdsEnabled(Integer.parseInt(response.headers().get("X-Ads-Enabled")) == 1);
            } catch (Exception e) {
                Preferences.with(context).setAdsEnabled(false);
                e.printStackTrace();
            }
        }
        return response;
    }
}
