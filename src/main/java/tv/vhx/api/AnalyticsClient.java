/*
 * Builds analytics events and sends them to three places: the VHX pixel endpoint, Facebook app
 * events and Segment. The Retrofit service and the optional Facebook logger are created lazily by
 * init on the first getAnalyticsService call, and are kept in static fields shared by all callers.
 * Every payload carries a session id from getSessionId, which rotates after 30 minutes without
 * events. sendEvent posts a platform event to the pixel endpoint first, and only when that request
 * succeeds does it copy the event to Facebook and Segment.
 */
package tv.vhx.api;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import tv.vhx.BuildConfig;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.SizeHelper;

public class AnalyticsClient {

    /**
     * Null until the first getAnalyticsService call; after that the same instance is reused, so a
     * later change to the analytics URL preference does not affect it.
     */
    private static AnalyticsService analyticsService = null;
    /**
     * Created in init only when facebook_app_id is non-empty; otherwise it stays null, which is
     * why sendEvent checks it before logging.
     */
    private static AppEventsLogger logger = null;
    /**
     * Random hex id shared by every event until 30 minutes pass with no getSessionId call.
     */
    private static String currentSession;
    /**
     * Time in milliseconds of the last getSessionId call; starting at 0 makes the first call
     * always open a new session.
     */
    private static long lastEvent;

    /**
     * Final, transient and static fields are left out of JSON, null fields are written explicitly,
     * and dates use a fixed millisecond pattern with a literal Z.
     */
    private static GsonBuilder getBaseGsonBuilder() {
        return new GsonBuilder()
                .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .serializeNulls();
    }

    /**
     * Registers a ListDeserializer for the given type token, passing isMixed and keys to it
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    private static void addTypeAdapter(GsonBuilder gsonBuilder, TypeToken type, boolean isMixed, String... keys) {
        gsonBuilder.registerTypeAdapter(
                type.getType(),
                new ListDeserializer(isMixed, keys));
    }

    /**
     * Logging is off, the endpoint comes from preferences and every request goes through
     * UserAgentInterceptor; the Gson converter turns responses into the callbacks' types.
     */
    private static void init(Context context) {

        GsonBuilder gsonBuilder = getBaseGsonBuilder();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setEndpoint(Preferences.with(context).getAnalyticsUrl())
                    .setConverter(new GsonConverter(gsonBuilder.create()))
                    .setRequestInterceptor(new UserAgentInterceptor(context))
                    .build();

        analyticsService = restAdapter.create(AnalyticsService.class);

        // An empty facebook_app_id resource turns off Facebook logging for the whole process.
        if (! "".equals(context.getResources().getString(R.string.facebook_app_id))) {
            logger = AppEventsLogger.newLogger(context);
        }

    }

    /**
     * Lazy initialisation; the first caller's context supplies the endpoint and the user agent.
     */
    public static AnalyticsService getAnalyticsService(Context context) {
        if (analyticsService == null) {
            init(context);
        }
        return analyticsService;
    }

    /**
     * Builds the video event map and returns it without sending it. video must be non-null, and a
     * null isFullscreen throws NullPointerException when it is unboxed.
     */
    public static Map<String, Object> getAnalyticsMap(Context context, String name, Integer seconds, String subtitle, Boolean isFullscreen, long timecode, VHXVideo video, String type, boolean isCC) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("type", "video");
        payload.put("name", name);
        payload.put("seconds", seconds);
        payload.put("video_id", video.vhxId);
        payload.put("user_id", Preferences.with(context).getUserID());
        payload.put("url", null);
        payload.put("referrer", null);
        // device_id is the Settings.Secure ANDROID_ID of this device.
        payload.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Calling getSessionId also refreshes lastEvent, so building a payload keeps the current
        // session alive.
        payload.put("session_id", getSessionId());
        payload.put("device", "android");
        payload.put("current_src", video.uri);
        payload.put("current_type", type);
        payload.put("current_subtitle", subtitle);
        payload.put("timecode", timecode);
        payload.put("duration", video.duration_seconds);
        // Flags are sent as 1 or 0 rather than booleans; trailer and AirPlay are always 0.
        payload.put("is_drm", video.isDrmEnabled ? 1 : 0);
        payload.put("is_fullscreen", isFullscreen ? 1 : 0);
        payload.put("is_trailer", 0);
        payload.put("is_chromecast", isCC ? 1 : 0);
        payload.put("is_airplay", 0);
        payload.put("current_subtitle", Preferences.with(context).getSubtitleLabelIndex(video, null));
        payload.put("platform", "android");

        // platform_id is added only when the svod_id resource is greater than 0.
        if (context.getResources().getInteger(R.integer.svod_id) > 0) {
            payload.put("platform_id", context.getResources().getInteger(R.integer.platform_id));
        }
        payload.put("platform_version", "v" + BuildConfig.VERSION_NAME);

        return payload;
    }

    /**
     * Sends the same fields as getAnalyticsMap as a Segment track call named after the event;
     * nothing happens when segment_key is empty.
     */
    public static void sendSegmentVideoEvent(Context context, String name, Integer seconds, String subtitle, Boolean isFullscreen, long timecode, VHXVideo video, String type, boolean isCC) {

        if (! "".equals(context.getResources().getString(R.string.segment_key))) {
            Properties payload = new Properties();
            payload.put("type", "video");
            payload.put("name", name);
            payload.put("seconds", seconds);
            payload.put("video_id", video.vhxId);
            payload.put("user_id", Preferences.with(context).getUserID());
            payload.put("url", null);
            payload.put("referrer", null);
            payload.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            payload.put("session_id", getSessionId());
            payload.put("device", "android");
            payload.put("current_src", video.uri);
            payload.put("current_type", type);
            payload.put("current_subtitle", subtitle);
            payload.put("timecode", timecode);
            payload.put("duration", video.duration_seconds);
            payload.put("is_drm", video.isDrmEnabled ? 1 : 0);
            payload.put("is_fullscreen", isFullscreen ? 1 : 0);
            payload.put("is_trailer", 0);
            payload.put("is_chromecast", isCC ? 1 : 0);
            payload.put("is_airplay", 0);
            payload.put("current_subtitle", Preferences.with(context).getSubtitleLabelIndex(video, null));
            payload.put("platform", "android");

            if (context.getResources().getInteger(R.integer.svod_id) > 0) {
                payload.put("platform_id", context.getResources().getInteger(R.integer.platform_id));
            }
            payload.put("platform_version", "v" + BuildConfig.VERSION_NAME);

            // The event name is used both as the Segment event name and as the name property.
            Analytics.with(context).track(name, payload);
        }

    }

    /**
     * Example: if lastEvent was 40 minutes ago, 40 > 30, so a new id is drawn; if it was 10
     * minutes ago, the old id is returned. Either way the clock is then reset.
     */
    public static String getSessionId() {
        if ((System.currentTimeMillis() - lastEvent) > TimeUnit.MINUTES.toMillis(30L)) {
            // More than 30 minutes have passed since the last event call. Start a new random session_id.
            currentSession = Long.toHexString(new Random().nextLong());
        }
        // Updated on every call, so the 30-minute window counts from the most recent event, not
        // from the start of the session.
        lastEvent = System.currentTimeMillis();

        return currentSession;
    }

    /**
     * Passes -1 as the video id, which fails the videoId > 0 test, so no video_id is sent.
     */
    public static void sendEvent(final Context context, final String name, final String view) {
        sendEvent(context, name, view, -1);
    }

    /**
     * Sends a platform event to the pixel endpoint; an svod_id resource of 0 suppresses every
     * event, including the mirrored ones.
     */
    public static void sendEvent(final Context context, final String name, final String view, final long videoId) {
        final int svodId = context.getResources().getInteger(R.integer.svod_id);

        if (svodId != 0) {
            final Map<String, Object> payload = new HashMap<String, Object>();

            payload.put("type", "platform");
            payload.put("name", name);
            payload.put("user_id", Preferences.with(context).getUserID());
            payload.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            payload.put("session_id", getSessionId());
            payload.put("view", view);
            payload.put("platform", "android");
            payload.put("product_id", svodId);
            // Unlike getAnalyticsMap, this picks phone, Fire TV or Android TV ids through
            // getPlatformId.
            addPlatformId(context, payload);
            payload.put("platform_version", "v" + BuildConfig.VERSION_NAME);
            // Ids of 0 or below are treated as "no video" and left out.
            if (videoId > 0)
                payload.put("video_id", videoId);


            // The request runs asynchronously; the callbacks below fire later, and only success
            // sends the event on to Facebook and Segment.
            AnalyticsClient.getAnalyticsService(context).sendAnalytics(payload, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // Recording the install in preferences only after the server accepts the event
                    // means a failed install event is not marked as sent.
                    if (name.equals("install"))
                        Preferences.with(context).sentInstalledEvent();

                    Bundle params = new Bundle();
                    // Every value is converted with String.valueOf, so a null user id becomes the
                    // text "null" in the Facebook parameters.
                    for (String key : payload.keySet()) {
                        params.putString(key, String.valueOf(payload.get(key)));
                    }
                    if (logger != null) {
                        logger.logEvent(name, params);
                    }

                    // The Segment properties are rebuilt rather than copied, and getSessionId is
                    // called again, which extends the session once more.
                    if (! "".equals(context.getResources().getString(R.string.segment_key))) {
                        Properties properties = new Properties();
                        properties.putValue("name", name);
                        properties.putValue("type", "platform");
                        properties.putValue("user_id", Preferences.with(context).getUserID());
                        properties.putValue("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                        properties.putValue("session_id", AnalyticsClient.getSessionId());
                        properties.putValue("view", view);
                        properties.putValue("platform", "android");
                        properties.putValue("product_id", svodId);
                        properties.putValue("platform_id", getPlatformId(context));
                        properties.putValue("platform_version", "v" + BuildConfig.VERSION_NAME);
                        if (videoId > 0)
                            properties.putValue("video_id", videoId);

                        Analytics.with(context).track(name, properties);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure nothing is retried or sent to Facebook or Segment; the error is
                    // only logged.
                    Log.e("AnalyticsClient", "Error: " + error.toString());
                }
            });
        }
    }

    /**
     * Example: a phone or tablet gets platform_id; a TV that SizeHelper detects as Fire TV gets
     * ftv_platform_id; any other TV gets atv_platform_id. isFireTV is consulted only after isTV
     * returns true.
     */
    public static Integer getPlatformId(Context context) {
        Integer id;

        if (!SizeHelper.isTV(context)) {
            id = context.getResources().getInteger(R.integer.platform_id);
        } else if (SizeHelper.isFireTV(context)) {
            id = context.getResources().getInteger(R.integer.ftv_platform_id);
        } else {
            id = context.getResources().getInteger(R.integer.atv_platform_id);
        }

        return id;
    }

    private static void addPlatformId(Context context, Map<String, Object> payload) {
        payload.put("platform_id", getPlatformId(context));
    }
}
