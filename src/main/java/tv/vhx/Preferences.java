package tv.vhx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.List;

import retrofit.client.Header;

import tv.vhx.api.TokenHolder;
import tv.vhx.api.User;
import tv.vhx.dialog.SubscribeDialog.Step;
import tv.vhx.dialog.SubscribeDialog.SubscribeDialogSource;
import tv.vhx.model.VHXVideo;
import tv.vhx.video.playback.Playlist;

/**
 * The setters call commit(), which writes synchronously and blocks the calling thread until the
 * write finishes.
 */
@SuppressLint("CommitPrefEdits")
public class Preferences {

    private static final String DEFAULT = "default";
    private static final String SUBS = "subtitles";
    private static final String SUBS_LABEL = "subtitles_label";
    private static final String CUSTOMER_ID = "CUSTOMER_ID";
    private static final String PUBLIC_TOKEN = "public_token";
    private static final String QA_SERVER = "QA_server";
    private static final String SEASONS = "seasons";
    private static final String PLAYLIST_KEY = "CurrentPlaylistInfo";
    private static final String PLAYLIST_CURRENT_POSITION = "CurrentPositionInfo";

    private final String AUTOPLAY = "AUTOPLAY";
    private final String USER_CHOICE_AUTOPLAY = "USER_CHOICE_AUTOPLAY";

    private final String BACKGROUND_AUDIO = "BACKGROUND_AUDIO";
    private final String USER_CHOICE_BACKGROUND_AUDIO = "USER_CHOICE_BACKGROUND_AUDIO";

    private final Context context;

    private final String IASG_SOURCE = "IASG_SOURCE";

    /**
     * Instances are cheap wrappers around the context. Every call reopens the named preference
     * file, so no state is cached between calls.
     */
    private Preferences(Context context) {
        this.context = context;
    }

    public static Preferences with(Context context) {
        return new Preferences(context);
    }

    /**
     * Clears ALL the preferences
     */
    public void clearAll() {
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }

        preferences = getPreferences(SUBS);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }

        preferences = getPreferences(SUBS_LABEL);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }

        preferences = getPreferences(CUSTOMER_ID);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }

        preferences = getPreferences(PUBLIC_TOKEN);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

    public Resources getResources() {
        return context == null ? null : context.getResources();
    }

    /**
     * Gets the shared preferences for a given file
     *
     * @param file the sharedPreference holding the given data
     * @return the SharedPreferences for the given file
     */
    private SharedPreferences getPreferences(String file) {
        if (context == null) {
            return null;
        }
        if (file == null) {
            return context.getSharedPreferences(DEFAULT, Context.MODE_PRIVATE);
        } else {
            return context.getSharedPreferences(file, Context.MODE_PRIVATE);
        }
    }

    /**
     * Gets the given value from a given file
     *
     * @param preference the shared preference to access
     * @param key        key to access the value
     * @param defValue   default value if none stored
     * @return the string value stored or the default
     */
    private String get(String preference, String key, String defValue) {
        SharedPreferences preferences = getPreferences(preference);
        if (preferences != null) {
            return preferences.getString(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * Gets the given value from a given file
     *
     * @param preference the shared preference to access
     * @param key        key to access the value
     * @param defValue   default value if none stored
     * @return the integer value stored or the default
     */
    private int get(String preference, String key, int defValue) {
        SharedPreferences preferences = getPreferences(preference);
        if (preferences != null) {
            return preferences.getInt(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * Gets the given value from the default file
     *
     * @param key      key to access the value
     * @param defValue default value if none stored
     * @return the string value stored or the default
     */
    private String get(String key, String defValue) {
        return get(DEFAULT, key, defValue);
    }

    /**
     * Gets the given value from the default file
     *
     * @param key      key to access the value
     * @param defValue default value if none stored
     * @return the integer value stored or the default
     */
    private int get(String key, int defValue) {
        int result = defValue;
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            result = preferences.getInt(key, defValue);
        }
        return result;
    }

    private long get(String key, long defValue) {
        long result = defValue;
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            result = preferences.getLong(key, defValue);
        }
        return result;
    }

    /**
     * Gets the given value from the default file
     *
     * @param key      key to access the value
     * @param defValue default value if none stored
     * @return the boolean value stored or the default
     */
    private boolean get(String key, boolean defValue) {
        boolean result = defValue;
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            result = preferences.getBoolean(key, defValue);
        }
        return result;
    }

    /**
     * Remove a key from the shared preferences
     *
     * @param key the key to be removed
     */
    private void remove(String key) {
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            preferences.edit().remove(key).commit();
        }
    }

    /**
     * Sets the given String value for a given key
     *
     * @param key   key to access the value
     * @param value the value to store
     */
    private void put(String key, String value) {
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            preferences.edit().putString(key, value).commit();
        }
    }

    /**
     * Sets the given integer value for a given key
     *
     * @param key  key to access the value
     * @param value the value to store
     */
    private void put(String key, int value) {
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            preferences.edit().putInt(key, value).commit();
        }
    }

    /**
     * Sets the given long value for a given key
     *
     * @param key  key to access the value
     * @param value the value to store
     */
    private void put(String key, long value) {
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            preferences.edit().putLong(key, value).commit();
        }
    }

    /**
     * Sets the given boolean value for a given key
     *
     * @param key  key to access the value
     * @param value the value to store
     */
    private void put(String key, boolean value) {
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }


    /********** BUSINESS METHODS **********/

    /**
     * Sets the last Subscribe step
     *
     * @param step The Step enum
     */
    public void setIASGStep(Step step) {
        if (step != null) {
            put("step", step.name());
        } else {
            remove("step");
        }
    }

    /**
     * Gets the last Subscribe step
     *
     * @return the last Subscribe step
     */
    public Step getIASGStep() {
        Step step = null;
        try {
            step = Step.valueOf(get("step", null));
        } catch (Exception ignored) {
        }
        return step;
    }

    /**
     * Sets the browsing state
     *
     * @param value The browsing state
     */
    public void setBrowsingEnabled(boolean value) {
        put("browsingEnabled", value);
    }

    /**
     * Checks if browsing is enabled
     *
     * @return true if browsing is enabled
     */
    public boolean isBrowsingEnabled() {
        boolean isBrowsing = false;
        try {
            isBrowsing = get("browsingEnabled", false);
        } catch (Exception ignored) {
        }
        return isBrowsing;
    }

    /**
     * Sets the status url
     *
     * @param statusUrl The status url
     */
    public void setStatusUrl(String statusUrl) {
        put("status_url", statusUrl);
    }

    /**
     * Gets the status url
     *
     * @return The stored status url
     */
    public String getStatusUrl() {
        return get("status_url", null);
    }

    /**
     * Gets the subtitle index stored for a given video asset
     *
     * @param vhxVideo the VHXVideo holding the playback Asset
     * @return Subtitle index stored
     */
    public int getSubtitleIndex(VHXVideo vhxVideo, int defaultValue) {
        SharedPreferences preferences = getPreferences(SUBS);
        if (preferences != null) {
            return preferences.getInt(String.valueOf(vhxVideo.vhxId), defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Sets the subtitle index to be stored for a given video asset
     *
     * @param vhxVideo the VHXVideo holding the playback Asset
     */
    public void setSubtitleIndex(VHXVideo vhxVideo, int index) {
        SharedPreferences preferences = getPreferences(SUBS);
        if (preferences != null) {
            preferences.edit().putInt(String.valueOf(vhxVideo.vhxId), index).commit();
        }
    }

    public boolean isAVODEnabled() {
        return context.getResources().getBoolean(R.bool.is_avod);
    }

    public int getVideoQuality() {
        return get("video_quality_index", 0);
    }

    /**
     * Defaults differ: sync quality starts at index 1, while video quality starts at 0.
     */
    public int getSyncQuality() {
        return get("sync_quality_index", 1);
    }

    public void setVideoQuality(int index) {
        put("video_quality_index", index);
    }

    public void setSyncQuality(int index) {
        put("sync_quality_index", index);
    }

    public void setUserEmail(String email) {
        put("email", email);
    }

    public String getUserEmail() {
        // "@" is returned when no email is stored.
        return get("email", "@");
    }

    public void setSubscriptionName(String name) {
        put("subscription_name", name);
    }

    public String getSubscriptionName() {
        return get("subscription_name", "");
    }

    public void setSubscriptionEmail(String email) {
        put("subscription_email", email);
    }

    public String getSubscriptionEmail() {
        return get("subscription_email", "");
    }

    /**
     * Sets the user details stored
     *
     * @param user The user stored
     */
    public void setUserDetails(User user) {
        put("user_name", user.name);
        put("thumb_small", user.thumbnail.small);
        put("thumb_medium", user.thumbnail.medium);
        put("thumb_large", user.thumbnail.large);
    }

    /**
     * Gets the name of the current user
     */
    public String getUserName() {
        return get("user_name", "");
    }

    /**
     * Sets the name of the current user
     */
    public void setUserName(String userName) {
        put("user_name", userName);
    }

    /**
     * Gets the thumbnail of the current user
     *
     * @return String with the url of the image
     */
    public String getThumbnail() {
        return get("thumb_medium", null);
    }

    /**
     * Sets the token holder
     *
     * @param tokenHolder the token holder to be stored
     */
    public void setToken(TokenHolder tokenHolder) {
        setToken(DEFAULT, tokenHolder);
    }

    public void setPublicToken(TokenHolder tokenHolder) {
        setToken(PUBLIC_TOKEN, tokenHolder);
    }

    /**
     * A null holder removes all five token keys in a single commit, so a partial token is never
     * left behind.
     */
    private void setToken(String prefName, TokenHolder tokenHolder) {
        SharedPreferences preferences = getPreferences(prefName);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (tokenHolder != null) {
                editor.putString("access_token", tokenHolder.getAccessToken());
                editor.putString("refresh_token", tokenHolder.getRefreshToken());
                editor.putString("token_scope", tokenHolder.getScope());
                editor.putString("token_type", tokenHolder.getTokenType());
                editor.putInt("token_expires_in", tokenHolder.getExpiresIn());
            } else {
                editor.remove("access_token");
                editor.remove("refresh_token");
                editor.remove("token_scope");
                editor.remove("token_type");
                editor.remove("token_expires_in");
            }
            editor.commit();
        }
    }

    /**
     * Gets the TokenHolder object
     *
     * @return the token holder construct with the user details
     */
    public TokenHolder getTokenHolder() {
        TokenHolder tokenHolder = getTokenHolder(DEFAULT);
        if (tokenHolder.getAccessToken() == null) {
            tokenHolder = getTokenHolder(PUBLIC_TOKEN);
        }
        return tokenHolder;
    }

    private TokenHolder getTokenHolder(String file) {
        TokenHolder tokenHolder = new TokenHolder();
        tokenHolder.setAccessToken(get(file, "access_token", null));
        tokenHolder.setRefreshToken(get(file, "refresh_token", null));
        tokenHolder.setScope(get(file, "token_scope", null));
        tokenHolder.setTokenType(get(file, "token_type", null));
        tokenHolder.setExpiresIn(get(file, "token_expires_in", 0));
        return tokenHolder;
    }

    /**
     * Checks if user has a token stored
     *
     * @return true is a token is stored
     */
    public boolean hasToken() {
        return getTokenHolder().getAccessToken() != null;
    }

    /**
     * Checks if user is logged in.
     *
     * @return true if the user is logged in.
     */
    public boolean isLoggedIn() {
        return get("refresh_token", null) != null;
    }

    /**
     * Sets the sync over wifi to be allowed or not by user configuration
     */
    public void setSyncOverWifiOnly(boolean syncOverWifiOnly) {
        put("sync_over_wifi_only", syncOverWifiOnly);
    }

    /**
     * Checks if only syncs over wifi are to be done
     */
    public boolean isToSyncOverWifiOnly() {
        return get("sync_over_wifi_only", true);
    }

    /**
     * Sets if the user wants to receive push notifications
     */
    public void setReceiveNotifications(boolean value) {
        put("receive_notifications", value);
    }

    /**
     * Gets if we can receive notifications
     */
    public boolean getReceiveNotifications() {
        return get("receive_notifications", true);
    }

    /**
     * Checks if the app is running for the first time
     *
     * @return true if the app runs for first time
     */
    public boolean isFirstTime() {
        return get("first_time", true);
    }

    /**
     * Sets the app to not run for the first time
     */
    public void setRanFirstTime() {
        put("first_time", false);
    }

    /**
     * Labels are kept per video in the SUBS_LABEL file, keyed like the subtitle index.
     */
    public void setSubtitleLabelIndex(VHXVideo vhxVideo, String label) {
        SharedPreferences preferences = getPreferences(SUBS_LABEL);
        if (preferences != null) {
            preferences.edit().putString(String.valueOf(vhxVideo.vhxId), label).commit();
        }
    }

    public String getSubtitleLabelIndex(VHXVideo vhxVideo, String defaultValue) {
        SharedPreferences preferences = getPreferences(SUBS_LABEL);
        if (preferences != null) {
            return preferences.getString(String.valueOf(vhxVideo.vhxId), defaultValue);
        }
        return defaultValue;
    }

    /**
     * Stores the authorized customer ID
     */
    public void setUserID(String value) {
        SharedPreferences preferences = getPreferences(CUSTOMER_ID);
        if (preferences != null) {
            preferences.edit().putString("X-Authorized-Customer-Id", value).commit();
        }
    }

    /**
     * Stores the user ID from the headers, if none is stored yet
     */
    public void setUserID(List<Header> headers) {
        SharedPreferences preferences = getPreferences(CUSTOMER_ID);
        if (preferences != null && preferences.getString("X-User-Id", "0").equals("0")) {
            for (Header header : headers) {
                if (header.getName().equals("X-User-Id")) {
                    preferences.edit().putString("X-User-Id", header.getValue()).commit();
                }
            }
        }
    }

    /**
     * Get the user ID stored from the header
     */
    public String getUserID() {
        SharedPreferences preferences = getPreferences(CUSTOMER_ID);
        if (preferences == null) {
            return "0";
        }
        return preferences.getString("X-User-Id", "0");
    }

    /**
     * Gets the stored download count and increments it
     */
    public int getDownloadCount() {
        int downloads = 0;
        SharedPreferences preferences = getPreferences(DEFAULT);
        if (preferences != null) {
            downloads = preferences.getInt("download_count", 0);
            preferences.edit().putInt("download_count", downloads + 1).commit();
        }
        return downloads;
    }

    public void setNotificationCellEnabled(boolean value) {
        put("notification_cell", value);
    }

    private boolean isNotificationCellEnabled() {
        return get("notification_cell", true);
    }

    public boolean shouldShowNotificationCell() {
        return isLoggedIn() && isNotificationCellEnabled() && !userClosedNotificationRecently();
    }

    private boolean userClosedNotificationRecently() {
        // Compares in epoch seconds against a 30-day window (2592000 = 30 * 24 * 60 * 60). The -1
        // check makes a never-stored timestamp count as "not closed recently", whatever the clock
        // says.
        return (System.currentTimeMillis() / 1000L) - getClosedNotificationTime() < 2592000L && getClosedNotificationTime() != -1;
    }

    /**
     * Each logged-in call raises the counter, and only the call that brings it to exactly 3
     * returns true. The counter keeps rising after that, so the prompt shows at most once.
     * Logged-out calls neither count nor show.
     */
    public boolean showAppReview() {
        if (isLoggedIn()) {
            int appReviewCount = get("app_review", 0) + 1;
            put("app_review", appReviewCount);

            return get("app_review", 0) == 3;
        }
        return false;
    }

    public void setAcceptCanceled(boolean value) {
        put("accept_canceled", value);
    }

    public boolean acceptCanceled() {
        return true;
    }

    /**
     * The first close only records the time, which hides the cell for 30 days. Any later close
     * also turns the cell off through setNotificationCellEnabled(false), so it stays hidden after
     * the window ends.
     */
    public void setClosedNotificationTime() {
        if (getClosedNotificationTime() != -1) {
            setNotificationCellEnabled(false);
        }
        put("closed_notification_timestamp", (System.currentTimeMillis() / 1000L));
    }

    private long getClosedNotificationTime() {
        return get("closed_notification_timestamp", -1L);
    }

    public void setContinuousPlayback(boolean value) {
        put("continuous_playback", value);
    }

    public boolean getContinuousPlayback() {
        return get("continuous_playback", true);
    }

    public void setBaseUrl(String url) {
        SharedPreferences preferences = getPreferences(QA_SERVER);
        if (preferences != null) {
            preferences.edit().putString("base_url", url).commit();
        }
    }

    public String getBaseUrl() {
        // A base url stored in the QA_SERVER file overrides this default.
        return get(QA_SERVER, "base_url", "https://api.vhx.tv");
    }

    public void setAnalyticsUrl(String url) {
        SharedPreferences preferences = getPreferences(QA_SERVER);
        if (preferences != null) {
            preferences.edit().putString("analytics_url", url).commit();
        }
    }

    public String getAnalyticsUrl() {
        // An analytics url stored in the QA_SERVER file overrides this default collector.
        return get(QA_SERVER, "analytics_url", "https://collector.video-platform.example");
    }

    public void sentInstalledEvent() {
        SharedPreferences preferences = getPreferences(QA_SERVER);
        if (preferences != null) {
            preferences.edit().putBoolean("sent_installed", true).commit();
        }
    }

    /**
     * With no context this reports the event as already sent, so nothing tries to send it.
     */
    public boolean hasSentInstalledEvent() {
        SharedPreferences preferences = getPreferences(QA_SERVER);
        return preferences == null ? true : preferences.getBoolean("sent_installed", false);
    }

    public boolean isFreemiumEnabled() {
        return get("freemium", false);
    }

    public void setFreemiumEnabled(boolean value) {
        put("freemium", value);
    }

    public void setClosedCWTimestamp(long value) {
        put("cw_timestamp", value);
    }

    /**
     * Both values are epoch seconds. A timestamp is valid when it is less than one day old (86400
     * s) and is not the one stored by setClosedCWTimestamp. With nothing stored the comparison is
     * against 0.
     */
    public boolean validTimestamp(long timestamp) {
        long now = System.currentTimeMillis() / 1000L;
        return ((now - timestamp) < 24 * 60 * 60) && (timestamp != get("cw_timestamp", 0L));
    }


    /**
     * Seasons are kept per show in the SEASONS file. 0 is returned when nothing is stored or there
     * is no context.
     */
    public int getSelectedSeason(long showId) {
        SharedPreferences preferences = getPreferences(SEASONS);
        if (preferences != null) {
            return preferences.getInt(String.valueOf(showId), 0);
        }
        return 0;
    }

    public void setSelectedSeason(long showId, int season) {
        SharedPreferences preferences = getPreferences(SEASONS);
        if (preferences != null) {
            preferences.edit().putInt(String.valueOf(showId), season).commit();
        }
    }

    public void setAdsEnabled(boolean hasAds) {
        put("ads_enabled", hasAds);
    }

    /**
     * Ads are on only when both the stored flag and the R.bool.is_avod resource are true.
     */
    public boolean getAdsEnabled() {
        return get("ads_enabled", false) && context.getResources().getBoolean(R.bool.is_avod);
    }

    public void setCurrentPlaybackInfo(Playlist playlist, int playlistPosition) {
        setCurrentPlaylist(playlist);
        setCurrentPlaylistPosition(playlistPosition);
    }

    /**
     * Passing null to putString removes the key, so getCurrentPlaylist then returns null.
     */
    public void setCurrentPlaylist(Playlist playlist) {
        if (playlist != null) {
            String playlistStr = playlist.serializeToString();
            put(PLAYLIST_KEY, playlistStr);
        } else {
            put(PLAYLIST_KEY, (String) null);
        }
    }

    public Playlist getCurrentPlaylist() {
        Playlist playlist = null;
        String playlistStr = get(PLAYLIST_KEY, (String) null);
        if (playlistStr != null) {
            playlist = Playlist.fromString(playlistStr);
        }
        return playlist;
    }

    public void setCurrentPlaylistPosition(int playlistPosition) {
        put(PLAYLIST_CURRENT_POSITION, playlistPosition);
    }

    /**
     * -1 means no position has been stored.
     */
    public int getCurrentPlaylistPosition() {
        return get(PLAYLIST_CURRENT_POSITION, -1);
    }

    /**
     * Logged-out users never get autoplay. Once setAutoplay has been called, the stored choice
     * wins over the R.bool.autoplay_videos default.
     */
    public boolean getAutoplay() {
        if (isLoggedIn()) {
            if (get(USER_CHOICE_AUTOPLAY, false)) {
                return get(AUTOPLAY, false);
            } else {
                return context.getResources().getBoolean(R.bool.autoplay_videos);
            }
        }
        return false;
    }

    public void setAutoplay(boolean enabled) {
        put(AUTOPLAY, enabled);
        put(USER_CHOICE_AUTOPLAY, true);
    }

    /**
     * The R.bool.background_audio default applies until setBackgroundAudio records an explicit
     * user choice. Unlike autoplay, this does not depend on login state.
     */
    public boolean getBackgroundAudio() {
        if (get(USER_CHOICE_BACKGROUND_AUDIO, false)) {
            return get(BACKGROUND_AUDIO, false);
        } else {
            return context.getResources().getBoolean(R.bool.background_audio);
        }
    }

    public void setBackgroundAudio(boolean enabled) {
        put(BACKGROUND_AUDIO, enabled);
        put(USER_CHOICE_BACKGROUND_AUDIO, true);
    }

    public void setIASGSource(SubscribeDialogSource source) {
        put(IASG_SOURCE, source.ordinal());
    }

    /**
     * The source is stored as an enum ordinal, so reordering SubscribeDialogSource changes what
     * stored values mean. HOME is also the value returned when nothing is stored, and every other
     * ordinal maps to VIDEO.
     */
    public SubscribeDialogSource getIASGSource() {
        if (get(IASG_SOURCE, SubscribeDialogSource.HOME.ordinal()) == SubscribeDialogSource.HOME.ordinal()) {
            return SubscribeDialogSource.HOME;
        }
        return SubscribeDialogSource.VIDEO;
    }
}
