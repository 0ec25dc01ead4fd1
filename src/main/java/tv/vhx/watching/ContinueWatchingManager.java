package tv.vhx.watching;

import android.content.Context;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListHolder;
import tv.vhx.api.RestClient;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;

/**
 * Keeps the user's "Continue Watching" list (videos in progress) for the product last asked for.
 * Callbacks arrive on the main thread, where Retrofit delivers them.
 */
public class ContinueWatchingManager {

    /**
     * Local id of the continue watching pseudo-collection.
     */
    private static final long CONTINUE_WATCHING_ID = -1L;

    private static ContinueWatchingManager instance;

    private ListHolder<VHXListItem> continueWatchingCache;
    private long productId;

    private ContinueWatchingManager() {
    }

    public static synchronized ContinueWatchingManager instance() {
        if (instance == null) {
            instance = new ContinueWatchingManager();
        }
        return instance;
    }

    /**
     * Fetches the list for the product and caches it. On failure the cache is left as it was and
     * the callback gets false with no list.
     */
    public void updateContinueWatching(long productId, final ContinueWatchingManagerUpdateCallback callback) {
        this.productId = productId;
        RestClient.getApiService().getWatching(getProductHref(productId), new Callback<ListHolder<VHXListItem>>() {
            @Override
            public void success(ListHolder<VHXListItem> listHolder, Response response) {
                setContinueWatchingCache(listHolder);
                if (callback != null) {
                    callback.finish(true, listHolder);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.finish(false, null);
                }
            }
        });
    }

    /**
     * The stored row with id -1 (from browse) is reused; without one a row is made and stored, so
     * DBManager.get finds it. Its items URL and hmURI are the /me/watching href under the base
     * URL, with a query string already in place.
     */
    public VHXCollection getContinueWatchingCollection(Context context) {
        VHXCollection collection = DBManager.get(VHXCollection.class, CONTINUE_WATCHING_ID);
        if (collection == null) {
            collection = new VHXCollection();
            collection.vhxId = CONTINUE_WATCHING_ID;
            collection.type = "playlist";
            collection.name = context.getString(R.string.continue_watching_title);
            collection.links_items = Preferences.with(context).getBaseUrl() + "/me/watching?product=" + getProductHref(productId);
            collection.hmURI = collection.links_items;
            collection.store();
        }
        collection.name = context.getString(R.string.continue_watching_title);
        return collection;
    }

    public void setContinueWatchingCache(ListHolder<VHXListItem> continueWatchingCache) {
        this.continueWatchingCache = continueWatchingCache;
    }

    /**
     * Null until a list has been loaded.
     */
    public ListHolder<VHXListItem> getContinueWatchingCache() {
        return continueWatchingCache;
    }

    public void clearContinueWatchingCache() {
        continueWatchingCache = null;
    }

    /**
     * Same product href form as the browse request.
     */
    private static String getProductHref(long productId) {
        return "https://api.vhx.tv/products/" + productId;
    }

    public interface ContinueWatchingManagerUpdateCallback {
        void finish(boolean success, ListHolder<VHXListItem> list);
    }
}
