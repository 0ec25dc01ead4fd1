/*
 * Wraps the shared user-list cache for the in-progress list: one lazily created instance, a fetch
 * hook that requests the watching list for a product href, and named methods that pass straight to
 * the base class's update, collection and cache field.
 */
package tv.vhx.watching;

import android.content.Context;

import retrofit.Callback;

import tv.vhx.R;
import tv.vhx.api.ListHolder;
import tv.vhx.api.RestClient;
import tv.vhx.api.UserListCache;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;

/**
 * Keeps the user's "Continue Watching" list (videos in progress) for the product last asked for;
 * its local pseudo-collection id is -1.
 */
public class ContinueWatchingManager extends UserListCache {

    private static ContinueWatchingManager instance;

    private ContinueWatchingManager() {
        super(-1L, R.string.continue_watching_title, "/me/watching");
    }

    /**
     * Synchronized, so threads asking at the same moment still get the same single instance.
     */
    public static synchronized ContinueWatchingManager instance() {
        if (instance == null) {
            instance = new ContinueWatchingManager();
        }
        return instance;
    }

    @Override
    protected void fetch(String productHref, Callback<ListHolder<VHXListItem>> callback) {
        RestClient.getApiService().getWatching(productHref, callback);
    }

    public void updateContinueWatching(long productId, ContinueWatchingManagerUpdateCallback callback) {
        update(productId, callback);
    }

    public VHXCollection getContinueWatchingCollection(Context context) {
        return getCollection(context);
    }

    /**
     * Replaces the cache field that every user of the singleton reads; passing null has the same
     * effect as clearing it.
     */
    public void setContinueWatchingCache(ListHolder<VHXListItem> continueWatchingCache) {
        cache = continueWatchingCache;
    }

    /**
     * Null until a list has been loaded.
     */
    public ListHolder<VHXListItem> getContinueWatchingCache() {
        return cache;
    }

    public void clearContinueWatchingCache() {
        cache = null;
    }

    /**
     * Adds nothing to UpdateCallback; it only gives this list its own callback type.
     */
    public interface ContinueWatchingManagerUpdateCallback extends UpdateCallback {
    }
}
