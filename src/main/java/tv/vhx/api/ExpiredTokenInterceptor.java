/*
 * OkHttp interceptor that adds the stored bearer token to every request whose URL does not contain
 * "oauth/"; those requests are sent unchanged. When a request whose URL does not contain "login"
 * gets a 401, it fetches a new token synchronously. It then saves the token to Preferences and
 * resends the request once with the new header.
 */
package tv.vhx.api;

import android.content.Context;
import android.content.res.Resources;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import tv.vhx.Preferences;

class ExpiredTokenInterceptor implements Interceptor {
    private final Context context;

    public ExpiredTokenInterceptor(Context context) {
        this.context = context;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response;
        // The token is read from Preferences on every request, so a token saved by an earlier
        // retry is picked up here.
        TokenHolder tokenHolder = Preferences.with(context).getTokenHolder();

        if (originalRequest.urlString().contains("oauth/")) {
            response = chain.proceed(originalRequest);
        } else {

            if(tokenHolder.getAccessToken() != null) {
                Request.Builder builder = originalRequest.newBuilder();
                builder.header("Authorization", "Bearer " + tokenHolder.getAccessToken());
                originalRequest = builder.build();
            } else
                originalRequest = originalRequest.newBuilder().build();


            response = chain.proceed(originalRequest);
            // on an expired token, fetch a new one and retry once
            if (!originalRequest.urlString().contains("login") && response.code() == 401)
                try {
                    Resources res = Preferences.with(context).getResources();
                    Map<String,String> query = RestClient.getTokenMap(context,res);
                    // If fetchToken returns null or anything here throws, the original 401
                    // response is returned to the caller.
                    tokenHolder = RestClient.getApiService().fetchToken(query);
                    if (tokenHolder != null) {
                        Preferences.with(context).setToken(tokenHolder);
                        Request.Builder builder = originalRequest.newBuilder();
                        builder.header("Authorization", "Bearer " + tokenHolder.getAccessToken());
                        originalRequest = builder.build();
                        response = chain.proceed(originalRequest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return response;
    }
}
