package tv.vhx.api;

import android.content.Context;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.Preferences;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;

/**
 * A list of the user's (/me/...) for the product last asked for, cached after each fetch, with the
 * pseudo-collection row that list screens open. Callbacks arrive on the main thread, where Retrofit
 * delivers them.
 */
public abstract class UserListCache {

    public interface UpdateCallback {
        void finish(boolean success, ListHolder<VHXListItem> list);
    }

    protected ListHolder<VHXListItem> cache;
    private long productId;
    private final long collectionId;
    private final int titleId;
    private final String path;

    protected UserListCache(long collectionId, int titleId, String path) {
        this.collectionId = collectionId;
        this.titleId = titleId;
        this.path = path;
    }

    protected abstract void fetch(String productHref, Callback<ListHolder<VHXListItem>> callback);

    /**
     * Fetches the list for the product and caches it. On failure the cache is left as it was and
     * the callback gets false with no list.
     */
    protected void update(long productId, final UpdateCallback callback) {
        this.productId = productId;
        fetch(getProductHref(productId), new Callback<ListHolder<VHXListItem>>() {
            @Override
            public void success(ListHolder<VHXListItem> listHolder, Response response) {
                cache = listHolder;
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
     * The stored row with this list's id (from browse) is reused; without one a row is made and
     * stored, so DBManager.get finds it. Its items URL and hmURI are the list's href under the base
     * URL, with a query string already in place.
     */
    protected VHXCollection getCollection(Context context) {
        VHXCollection collection = DBManager.get(VHXCollection.class, collectionId);
        if (collection == null) {
            collection = new VHXCollection();
            collection.vhxId = collectionId;
            collection.type = "playlist";
            collection.name = context.getString(titleId);
            collection.links_items = Preferences.with(context).getBaseUrl() + path + "?product=" + getProductHref(productId);
            collection.hmURI = collection.links_items;
            collection.store();
        }
        collection.name = context.getString(titleId);
        return collection;
    }

    /**
     * Same product href form as the browse request.
     */
    private static String getProductHref(long productId) {
        return "https://api.vhx.tv/products/" + productId;
    }
}
