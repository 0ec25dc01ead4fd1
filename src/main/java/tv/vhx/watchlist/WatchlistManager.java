package tv.vhx.watchlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.R;
import tv.vhx.api.ListHolder;
import tv.vhx.api.RestClient;
import tv.vhx.api.UserListCache;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;

/**
 * Keeps the user's watchlist ("My List") for the product last asked for. The cached list follows
 * every add and remove, so isOnWatchlist answers without a request. Callbacks arrive on the main
 * thread, where Retrofit delivers them.
 */
public class WatchlistManager extends UserListCache {

    private static WatchlistManager instance;

    private WatchlistManager() {
        super(-2L, R.string.watchlist_title, "/me/watchlist");
    }

    public static synchronized WatchlistManager instance() {
        if (instance == null) {
            instance = new WatchlistManager();
        }
        return instance;
    }

    @Override
    protected void fetch(String productHref, Callback<ListHolder<VHXListItem>> callback) {
        RestClient.getApiService().getWatchlist(productHref, callback);
    }

    public void updateWatchlist(long productId, WatchListManagerUpdateCallback callback) {
        update(productId, callback);
    }

    public VHXCollection getWatchlistCollection(Context context) {
        return getCollection(context);
    }

    public void setWatchlistCache(ListHolder<VHXListItem> watchlistCache) {
        cache = watchlistCache;
    }

    /**
     * Null until a list has been loaded.
     */
    public ListHolder<VHXListItem> getWatchlistCache() {
        return cache;
    }

    public void clearWatchlistCache() {
        cache = null;
    }

    public boolean isOnWatchlist(VHXVideo video) {
        if (video == null || cache == null || cache.elements == null) {
            return false;
        }
        for (VHXListItem item : cache.elements) {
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
        cache = holder;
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
        cache = holder;
    }

    private ListHolder<VHXListItem> copyCache() {
        ListHolder<VHXListItem> holder = new ListHolder<>();
        holder.elements = new ArrayList<>();
        if (cache != null) {
            holder.count = cache.count;
            holder.total = cache.total;
            holder.links = cache.links;
            if (cache.elements != null) {
                holder.elements.addAll(cache.elements);
            }
        }
        return holder;
    }

    public interface WatchListManagerUpdateCallback extends UpdateCallback {
    }

    public interface WatchListManagerActionCallback {
        void finish(boolean result);
    }
}
