package tv.vhx.api;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.SizeHelper;

public class RestClient {

    // region Constants

    private static final int TIME_OUT_IN_SECONDS = 20;

    // endregion

    // region Fields

    private static ApiService apiService;

    // endregion

    // region Init

    /* Builds a Gson for serialize and deserialize json */
    public static GsonBuilder getBaseGsonBuilder() {
        // The pattern reads a numeric zone such as +0000; a value ending in Z (UTC), which it does
        // not take, is read by Gson's ISO 8601 fallback, so no value is taken as local time.
        // These exclusions replace Gson's defaults, so final fields are also skipped. Null fields
        // are written as JSON null.
        return new GsonBuilder()
                    .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
                                                Modifier.STATIC)
                    .serializeNulls();
    }

    /** Must be called before usage */
    public static void init(Context context) {
        // Gson for serialize and deserialize json
        GsonBuilder gsonBuilder = RestClient.getBaseGsonBuilder();
        gsonBuilder.registerTypeAdapter(ListHolder.class, new ListHolderDeserializer());

        // OkHttpClient setup
        OkHttpClient okHttpClient = new OkHttpClient();
        // The pool keeps zero idle connections, so each request opens a new connection.
        okHttpClient.setConnectionPool(new ConnectionPool(0, 5 * 60 * 1000));
        // The 20 second limit applies separately to connecting and to each read.
        okHttpClient.setConnectTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS);

        // Interceptors
        okHttpClient.interceptors().add(new ExpiredTokenInterceptor(context));
        okHttpClient.interceptors().add(new LoggingInterceptor());
        okHttpClient.interceptors().add(new HeaderInterceptor(context));

        // Rest adapter for Retrofit
        RestAdapter restAdapter =
            new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(Preferences.with(context).getBaseUrl())
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .setRequestInterceptor(new UserAgentInterceptor(context))
                .setClient(new OkClient(okHttpClient))
                .build();

        // Until init runs, getApiService returns null. Calling init again replaces the service and
        // picks up the current base URL.
        apiService = restAdapter.create(ApiService.class);
    }

    /* Returns the API service. Returns null if the service has not yet been initialized */
    public static ApiService getApiService() {
        return apiService;
    }

    // endregion

    // region Parameter Tables

    private static void addClientIdSecret(Context context, Map<String, String> map)
    {
        // There are three credential pairs: non-TV devices, Fire TV, and any other TV. The Fire TV
        // check is reached only when isTV is true.
        if(!SizeHelper.isTV(context)) {
            map.put("client_id", context.getResources().getString(R.string.client_id));
            map.put("client_secret", context.getResources().getString(R.string.client_secret));
        }
        else if(SizeHelper.isFireTV(context)) {
            map.put("client_id", context.getResources().getString(R.string.ftv_client_id));
            map.put("client_secret", context.getResources().getString(R.string.ftv_client_secret));
        }
        else {
            map.put("client_id", context.getResources().getString(R.string.atv_client_id));
            map.put("client_secret", context.getResources().getString(R.string.atv_client_secret));
        }
    }

    /* Returns map with parameters for sign in with username and password
    *  @deprecated use getLoginMap(Context context, String password) instead */
    @Deprecated
    public static Map<String, String> getLoginMap(Context context,
                                                  Resources resources,
                                                  String password)
    {
        // The resources argument is ignored.
        return getLoginMap(context, password);
    }

    /* Returns map with parameters for sign in with username and password */
    private static Map<String, String> getLoginMap(Context context, String password)
    {
        Map<String, String> map = new HashMap<>();
        addClientIdSecret(context, map);
        map.put("grant_type", "password");
        // The user's email must already be stored in Preferences, or the username is whatever it
        // returns.
        map.put("username", Preferences.with(context)
                   .getUserEmail());
        map.put("password", password);
        return map;
    }

    /* Returns map with parameters for a token
    *  @deprecated use getTokenMap(Context context) instead */
    @Deprecated
    public static Map<String, String> getTokenMap(Context context, Resources resources)
    {
        return getTokenMap(context);
    }

    /* Returns map with parameters for a token */
    public static Map<String, String> getTokenMap(Context context)
    {
        // A stored refresh token takes precedence. Only without one does this fall back to
        // client_credentials with client id and secret. The refresh map carries no client
        // credentials.
        Map<String,String> map = getRefreshMap(context);
        if(map == null) {
            map = new HashMap<>();
            addClientIdSecret(context, map);
            map.put("grant_type", "client_credentials");
            map.put("scope", "read write");
        }
        return map;
    }

    /* Returns map with parameters for the authorization code */
    public static Map<String, String> getCodeMap(Context context)
    {
        Map<String, String> map = new HashMap<>();
        addClientIdSecret(context, map);
        return map;
    }

    /* Returns map with parameters for refreshing a token */
    private static Map<String, String> getRefreshMap(Context context)
    {
        Map<String,String> map = new HashMap<>();
        String refresh = Preferences.with(context)
                              .getTokenHolder()
                                .getRefreshToken();
        // Returns null rather than an empty map when no refresh token is stored, because
        // getTokenMap relies on null to choose the fallback.
        if(refresh != null) {
            map.put("refresh_token", refresh);
            map.put("grant_type", "refresh_token");
        }
        else
            map = null;
        return map;
    }

    /* Returns map with parameter for setting the Display name of the user */
    public static Map<String, String> getDisplayNameMap(Context context, String displayName)
    {
        Map<String, String> map = new HashMap<>();
        map.put("name", displayName);
        addClientIdSecret(context, map);
        return map;
    }

    // endregion

    private static class LoggingInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            // Only the URL is logged; headers and body are not.
            LoggerHelper.debugLog(this, String.format("Sending request on url: %s", request.url()));
            return chain.proceed(request);
        }
    }

}
