package tv.vhx.watchlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
import tv.vhx.model.VHXVideo;

/**
 * Keeps the user's watchlist ("My List") for the product last asked for. The cached list follows
 * every add and remove, so isOnWatchlist answers without a request. Callbacks arrive on the main
 * thread, where Retrofit delivers them.
 */
public class WatchlistManager {

    /**
     * Local id of the watchlist pseudo-collection.
     */
    private static final long WATCHLIST_ID = -2L;

    private static WatchlistManager instance;

    private ListHolder<VHXListItem> watchlistCache;
    private long productId;

    private WatchlistManager() {
    }

    public static synchronized WatchlistManager instance() {
        if (instance == null) {
            instance = new WatchlistManager();
        }
        return instance;
    }

    /**
     * Fetches the whole list for the product and caches it. On failure the cache is left as it
     * was and the callback gets false with no list.
     */
    public void updateWatchlist(long productId, final WatchListManagerUpdateCallback callback) {
        this.productId = productId;
        RestClient.getApiService().getWatchlist(getProductHref(productId), new Callback<ListHolder<VHXListItem>>() {
            @Override
            public void success(ListHolder<VHXListItem> listHolder, Response response) {
                setWatchlistCache(listHolder);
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
     * The stored row with id -2 (from browse) is reused; without one a row is made and stored, so
     * DBManager.get finds it. Its items URL and hmURI are the /me/watchlist href under the base
     * URL, with a query string already in place.
     */
    public VHXCollection getWatchlistCollection(Context context) {
        VHXCollection collection = DBManager.get(VHXCollection.class, WATCHLIST_ID);
        if (collection == null) {
            collection = new VHXCollection();
            collection.vhxId = WATCHLIST_ID;
            collection.type = "playlist";
            collection.name = context.getString(R.string.watchlist_title);
            collection.links_items = Preferences.with(context).getBaseUrl() + "/me/watchlist?product=" + getProductHref(productId);
            collection.hmURI = collection.links_items;
            collection.store();
        }
        collection.name = context.getString(R.string.watchlist_title);
        return collection;
    }

    public void setWatchlistCache(ListHolder<VHXListItem> watchlistCache) {
        this.watchlistCache = watchlistCache;
    }

    /**
     * Null until a list has been loaded.
     */
    public ListHolder<VHXListItem> getWatchlistCache() {
        return watchlistCache;
    }

    public void clearWatchlistCache() {
        watchlistCache = null;
    }

    public boolean isOnWatchlist(VHXVideo video) {
        if (video == null || watchlistCache == null || watchlistCache.elements == null) {
            return false;
        }
        for (VHXListItem item : watchlistCache.elements) {
            if (item instanceof VHXVideo && item.vhxId == video.vhxId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The video is identified by its self href. On success it is added to the cache before the
     * callback runs.
     */
    public void addToWatchlist(Context context, final VHXVideo video, final WatchListManagerActionCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("video", video.hmURI);
        RestClient.getApiService().addToWatchlist(body, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                addToCache(video);
                callback.finish(true);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                callback.finish(false);
            }
        });
    }

    /**
     * On success the video is dropped from the cache before the callback runs.
     */
    public void removeFromWatchlist(Context context, final VHXVideo video, final WatchListManagerActionCallback callback) {
        RestClient.getApiService().removeFromWatchlist(video.hmURI, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                removeFromCache(video);
                callback.finish(true);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                callback.finish(false);
            }
        });
    }

    /**
     * The cache is replaced by a changed copy rather than changed in place, since lists on screen
     * may hold the cached element list.
     */
    private void addToCache(VHXVideo video) {
        if (isOnWatchlist(video)) {
            return;
        }
        ListHolder<VHXListItem> holder = copyCache();
        holder.elements.add(0, video);
        holder.total = Math.max(holder.total, 0) + 1;
        holder.count = Math.max(holder.count, 0) + 1;
        watchlistCache = holder;
    }

    private void removeFromCache(VHXVideo video) {
        if (!isOnWatchlist(video)) {
            return;
        }
        ListHolder<VHXListItem> holder = copyCache();
        Iterator<VHXListItem> iterator = holder.elements.iterator();
        while (iterator.hasNext()) {
            VHXListItem item = iterator.next();
            if (item instanceof VHXVideo && item.vhxId == video.vhxId) {
                iterator.remove();
                holder.total = Math.max(holder.total - 1, 0);
                holder.count = Math.max(holder.count - 1, 0);
            }
        }
        watchlistCache = holder;
    }

    private ListHolder<VHXListItem> copyCache() {
        ListHolder<VHXListItem> holder = new ListHolder<>();
        holder.elements = new ArrayList<>();
        if (watchlistCache != null) {
            holder.count = watchlistCache.count;
            holder.total = watchlistCache.total;
            holder.links = watchlistCache.links;
            if (watchlistCache.elements != null) {
                holder.elements.addAll(watchlistCache.elements);
            }
        }
        return holder;
    }

    /**
     * Same product href form as the browse request.
     */
    private static String getProductHref(long productId) {
        return "https://api.vhx.tv/products/" + productId;
    }

    public interface WatchListManagerUpdateCallback {
        void finish(boolean success, ListHolder<VHXListItem> watchlist);
    }

    public interface WatchListManagerActionCallback {
        void finish(boolean result);
    }
}
