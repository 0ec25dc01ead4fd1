/*
 * Serves lists of items, videos, collections and offline downloads from the local ActiveAndroid
 * database and keeps that cache in step with the REST API. A load method reads cached rows for the
 * first page and hands them to a ListReceiver as database results, then starts an API fetch. The
 * fetch's FetchListCallback, on a new thread, replaces the owner's old order rows on page 1,
 * stores each element with a running position and passes the list to the same receiver. Order
 * tables link children to a parent and carry positions, and updatePosition copies those positions
 * back onto cached rows. A load method returns whether cached rows were found; search methods
 * never read the cache.
 */
package tv.vhx.api;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.BaseAdapter;
import tv.vhx.Preferences;
import tv.vhx.collection.CollectionBrowseAdapter;
import tv.vhx.model.BaseModel;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXCollectionOrder;
import tv.vhx.model.VHXCollectionsTabOrder;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXItemOrder;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXOfflineSubtitle;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.model.VHXPlaylistOrder;
import tv.vhx.model.VHXSubtitle;
import tv.vhx.model.VHXVideo;
import tv.vhx.model.VHXVideoFile;

public class DBManager {
    private static ArrayList<VHXOfflineVideo> downloadQueue;

    /**
     * Looks up one cached row of the given model class by its vhxId column; executeSingle yields
     * the first match, or null when no row has that id.
     */
    public static <T extends BaseModel> T get(Class<T> clazz, long id) {
        return new Select().from(clazz).where("vhxId=?", id).executeSingle();
    }

    /**
     * Runs a raw WHERE clause against one model table and hands all matching rows to the receiver
     * flagged as database results. It returns whether anything matched, even when rec is null.
     * loadLibrary passes "1", which matches every row.
     */
    private static <T extends BaseModel> boolean loadListFromDatabase(ListReceiver rec, Class<T> clazz, String query) {
        List<T> dbList = new Select().from(clazz).where(query).execute();

        if (rec != null)
            rec.setElements(dbList, true);

        return !dbList.isEmpty();
    }

    /**
     * Subtitles are linked to a video only through their videoId column, which holds the video's
     * vhxId.
     */
    public static List<VHXSubtitle> getSubtitles(VHXVideo video) {
        return new Select().from(VHXSubtitle.class).where("videoId=" + video.vhxId).execute();
    }

    public static List<VHXVideoFile> getVideoFiles(VHXVideo video) {
        return new Select().from(VHXVideoFile.class).where("videoId=" + video.vhxId).execute();
    }

    /**
     * Only page 1 is served from the cache, and the fetch starts for every page, so cached rows
     * shown first are replaced when the callback calls setElements. With a null owner, the
     * callback's page-1 cleanup empties the whole VHXItem table if the first fetched element is a
     * VHXItem.
     */
    public static boolean loadLibrary(ListReceiver rec, int page) {
        // The && short-circuits, so for page 2 and later the database is not queried and false is
        // returned.
        boolean loadedFromDB = page == 1 && loadListFromDatabase(rec, VHXItem.class, "1");
        RestClient.getApiService().fetchLibrary(page, new FetchListCallback<VHXItem>(rec, null, page));
        return loadedFromDB;
    }

    /**
     * Loads the first page, the only page whose cached videos are handed to the receiver.
     */
    public static boolean loadPackage(ListReceiver rec, VHXItem item) {
        return loadPackage(rec, item, 1);
    }

    /**
     * The database query runs for every page, so the return value reports whether cached videos
     * exist for this package even on later pages.
     */
    public static boolean loadPackage(ListReceiver rec, VHXItem item, int page) {
        // The join on VHXItemOrder keeps only videos whose order row points at this package.
        // Only the first page is handed the cached rows; later pages are appended by the fetch.
        List<VHXVideo> videoList = new Select().from(VHXVideo.class).leftJoin(VHXItemOrder.class).on("vhxId=childId").where("parentId=?", item.vhxId).execute();
        if (rec != null && page == 1)
            rec.setElements(videoList, true);

        // The package is the callback's owner, so on page 1 its VHXItemOrder rows are deleted
        // before the fetched videos are stored with positions from 0.
        RestClient.getApiService().fetchPackageVideos(item.getUri(), page, new FetchListCallback<VHXVideo>(rec, item, page));
        return !videoList.isEmpty();
    }

    /**
     * Nothing is cached here; the caller's callback receives the fetched video as it is.
     */
    public static void refreshVideoInfo(VHXVideo video, final Callback<VHXVideo> callback) {
        RestClient.getApiService().fetchVideoInfo(video.vhxId, callback);
    }

    /**
     * Lists the collections under an item whose type does not start with "category", reading their
     * order through VHXItemOrder. loadCollections covers the category ones through
     * VHXCollectionsTabOrder, so the two methods split one parent's collections between them.
     */
    public static boolean loadBrowseAll(ListReceiver rec, VHXItem item, int page) {
        boolean loadedFromDB = false;
        if (page == 1) {
            List<VHXItem> list = new Select().from(VHXCollection.class).leftJoin(VHXItemOrder.class).on("vhxId=childId").where("type NOT LIKE 'category%' AND parentId=?", item.vhxId).execute();
            if (rec != null) {
                rec.setElements(list, true);
            }
            loadedFromDB = !list.isEmpty();
        }

        // The request URL is built from the item's vhxId and passed to the API call whole.
        String url = "https://api.videoservice.example/subscriptions/" + item.vhxId;
        RestClient.getApiService().fetchBrowseAll(url, page, new FetchListCallback<VHXListItem>(rec, item, page));
        return loadedFromDB;
    }

    /**
     * Counterpart of loadBrowseAll for collections whose type starts with "category", ordered
     * through the collections-tab order table.
     */
    public static boolean loadCollections(ListReceiver rec, VHXItem item, int page) {
        boolean loadedFromDB = false;
        if (page == 1) {
            List<VHXItem> list = new Select().from(VHXCollection.class).leftJoin(VHXCollectionsTabOrder.class).on("vhxId=childId").where("type LIKE 'category%' AND parentId=?", item.vhxId).execute();
            if (rec != null) {
                rec.setElements(list, true);
            }
            loadedFromDB = !list.isEmpty();
        }

        String url = "https://api.videoservice.example/subscriptions/" + item.vhxId;
        RestClient.getApiService().fetchCollections(url, page, new FetchListCallback<VHXListItem>(rec, item, page));
        return loadedFromDB;
    }

    /**
     * For page 1, merges a collection's cached child collections, found through
     * VHXCollectionOrder, with its cached videos, found through VHXPlaylistOrder, with collections
     * ahead of videos. Each row's position is refreshed from its order row before the list goes
     * out. rec must not be null here, because setElements is called on it directly.
     */
    public static boolean loadSubCollections(ListReceiver rec, long productId, VHXCollection collection, int page) {
        boolean loadedFromDB = false;
        if (page == 1) {
            List<VHXListItem> collections = new Select().from(VHXCollection.class).leftJoin(VHXCollectionOrder.class).on("vhxId=collectionId").where("parentId=?", collection.vhxId).execute();
            List<VHXListItem> videos = new Select().from(VHXVideo.class).leftJoin(VHXPlaylistOrder.class).on("vhxId=videoId").where("parentId=?", collection.vhxId).execute();
            for (VHXListItem listItem : collections)
                DBManager.updatePosition(listItem, null, collection);
            for (VHXListItem listItem : videos)
                DBManager.updatePosition(listItem, null, collection);
            collections.addAll(videos);

            rec.setElements(collections, true);
            loadedFromDB = !collections.isEmpty();
        }

        // With a vhxId of 0 or below, or no API service, no fetch is made and only cached rows are
        // shown.
        if (collection.vhxId > 0 && RestClient.getApiService() != null) {
            String url = "https://api.videoservice.example/products/" + productId;
            RestClient.getApiService().fetchSubCollections(url, collection.vhxId, page, new FetchListCallback<VHXListItem>(rec, collection, page));
        }
        return loadedFromDB;
    }

    /**
     * Loads a collection's seasons and then the contents of one season into the adapter, which
     * also serves as a ListReceiver. The inner receiver stores the child list as
     * collection.seasons, picks the requested index, and loads page 1 of that season's
     * sub-collections. setElements runs once for cached rows and again when the fetch returns, so
     * the season contents can be loaded twice.
     */
    public static void loadSeason(final CollectionBrowseAdapter adapter, final long productId, final VHXCollection collection, final int season, int page) {

        ListReceiver<VHXCollection> rec = new ListReceiver<VHXCollection>() {
            @Override
            public void setElements(List<VHXCollection> elements, boolean fromDB) {
                if (!elements.isEmpty()) {
                    collection.seasons = elements;
                    // An index past the end falls back to the first season; for example, season 3
                    // with two elements loads index 0.
                    int seasonToLoad = season < elements.size() ? season : 0;
                    adapter.setSeason(elements.get(seasonToLoad));
                    DBManager.loadSubCollections(adapter, productId, elements.get(seasonToLoad), 1);
                }
            }

            // Later pages are ignored, so only a first-page result chooses the season.
            @Override
            public void addElements(List<VHXCollection> elements) {

            }

            @Override
            public Context getContext() {
                return adapter.getContext();
            }

            @Override
            public void onError(RetrofitError error, int page) {
                adapter.onError(error, page);
            }
        };
        loadSubCollections(rec, productId, collection, page);
    }

    /**
     * Removes only the order rows that link videos and child collections to this collection; the
     * video and collection rows themselves stay.
     */
    public static void cleanUp(VHXCollection collection) {
        new Delete().from(VHXPlaylistOrder.class).where("parentId=?", collection.vhxId).execute();
        new Delete().from(VHXCollectionOrder.class).where("parentId=?", collection.vhxId).execute();
    }

    /**
     * fromCollectionsTab chooses between the category-collection order table and the general
     * item-order table.
     */
    public static void cleanUp(VHXItem vhxItem, boolean fromCollectionsTab) {
        if (fromCollectionsTab) {
            new Delete().from(VHXCollectionsTabOrder.class).where("parentId=?", vhxItem.vhxId).execute();
        } else {
            new Delete().from(VHXItemOrder.class).where("parentId=?", vhxItem.vhxId).execute();
        }

    }

    /**
     * Deletes every VHXItem row, not just order rows.
     */
    public static void cleanUpLibrary() {
        new Delete().from(VHXItem.class).execute();
    }

    /**
     * Network only, hence the false return. The raw callback has a null owner, so its page-1
     * cleanup falls to the library branch, which runs when the first result is a VHXItem.
     */
    public static boolean searchCollectionsFrom(ListReceiver rec, String term, VHXItem item, int page) {
        String url = "https://api.videoservice.example/subscriptions/" + item.vhxId;
        RestClient.getApiService().searchForCollections(url, term, page, new FetchListCallback(rec, null, page));
        return false;
    }

    /**
     * Package items are searched through the packages path and all others through the
     * subscriptions path. Results never come from the cache.
     */
    public static boolean searchVideosFrom(ListReceiver rec, String term, VHXItem item, int page) {
        if (item.isPackage()) {
            String url = "https://api.videoservice.example/packages/" + item.vhxId;
            RestClient.getApiService().searchForPackageVideos(url, term, page, new FetchListCallback<VHXVideo>(rec, null, page));
        } else {
            String url = "https://api.videoservice.example/subscriptions/" + item.vhxId;
            RestClient.getApiService().searchForVideos(url, term, page, new FetchListCallback(rec, null, page));
        }

        return false;
    }

    /**
     * Copies a stored position onto an in-memory list item from the order row that links it to its
     * parent. With item given, collections whose type contains "category" use
     * VHXCollectionsTabOrder and everything else uses VHXItemOrder. With only collection given,
     * videos use VHXPlaylistOrder and anything else VHXCollectionOrder. Without an order row, or
     * with both parents null, the position stays as it was.
     */
    public static void updatePosition(VHXListItem listItem, VHXItem item, VHXCollection collection) {
        if (item != null) {
            boolean isCollectionsTab = listItem instanceof VHXCollection && ((VHXCollection) listItem).type != null && ((VHXCollection) listItem).type.contains("category");
            VHXItemOrder order = new Select().from(isCollectionsTab ? VHXCollectionsTabOrder.class : VHXItemOrder.class).where("childId=? AND parentId=?", listItem.vhxId, item.vhxId).executeSingle();
            if (order != null) {
                listItem.position = order.position;
            }
        } else if (collection != null && listItem instanceof VHXVideo) {
            VHXPlaylistOrder order = new Select().from(VHXPlaylistOrder.class).where("videoId=? AND parentId=?", listItem.vhxId, collection.vhxId).executeSingle();
            if (order != null) {
                listItem.position = order.position;
            }
        } else if (collection != null) {
            VHXCollectionOrder order = new Select().from(VHXCollectionOrder.class).where("collectionId=? AND parentId=?", listItem.vhxId, collection.vhxId).executeSingle();
            if (order != null) {
                listItem.position = order.position;
            }
        }
    }

    /**
     * Finds the offline video by the download id it was stored with; null if none.
     */
    public static VHXOfflineVideo getOfflineVideo(long downloadId) {
        return new Select().from(VHXOfflineVideo.class).where("downloadId=?", downloadId).executeSingle();
    }

    /**
     * All offline videos, completed or not, in queue order.
     */
    public static List<VHXOfflineVideo> getDownloadList() {
        return new Select().from(VHXOfflineVideo.class).orderBy("downloadOrder ASC").execute();
    }

    public static List<VHXOfflineVideo> getCompletedDownloads() {
        return new Select().from(VHXOfflineVideo.class).where("completed=1").orderBy("downloadOrder ASC").execute();
    }

    public static List<VHXOfflineVideo> getIncompleteDownloads() {
        return new Select().from(VHXOfflineVideo.class).where("completed=0").orderBy("downloadOrder ASC").execute();
    }

    /**
     * Unlike the video lists, subtitles come back in no defined order.
     */
    public static List<VHXOfflineSubtitle> getIncompleteSubtitles() {
        return new Select().from(VHXOfflineSubtitle.class).where("completed=0").execute();
    }

    /**
     * Retrofit callback that turns one fetched page into stored rows and receiver updates. Page 1
     * resets: the owner's old order rows are deleted and the receiver gets setElements. Later
     * pages are appended through addElements. Positions run across pages; for example, page 3
     * starts at (3 - 1) * 50 = 100.
     */
    public static class FetchListCallback<T extends BaseModel> implements Callback<ListHolder<T>> {
        private final ListReceiver receiver;
        private final BaseModel owner;
        private final int page;
        private final boolean reset;
        /**
         * Next position to hand out; it grows by one per stored element.
         */
        private int itemCount = 0;

        public FetchListCallback(ListReceiver rec, BaseModel owner, int page) {
            this.receiver = rec;
            this.owner = owner;
            this.page = page;
            this.reset = page == 1;
            // positions continue from the previous pages (50 items per page)
            this.itemCount = (page - 1) * 50;
        }

        @Override
        public void success(final ListHolder<T> result, Response response) {
            final List<T> elements = result.elements;
            // While the stored user id is still "0", it is taken from this response's headers.
            if (receiver != null && Preferences.with(receiver.getContext()).getUserID().equals("0"))
                Preferences.with(receiver.getContext()).setUserID(response.getHeaders());

            new Thread() {
                public void run() {
                    try {
                        // Cleanup depends on the owner's type. A collection loses its playlist and
                        // collection order rows, an item loses its VHXItemOrder rows, and with no
                        // owner the VHXItem table is emptied if the first element is a VHXItem.
                        if (reset) {
                            if (owner instanceof VHXCollection)
                                DBManager.cleanUp((VHXCollection) owner);
                            else if (owner instanceof VHXItem) {
                                DBManager.cleanUp((VHXItem) owner, false);
                            } else if (!elements.isEmpty() && elements.get(0) instanceof VHXItem)
                                DBManager.cleanUpLibrary();
                        }

                        // All rows of the page are stored in one transaction, ended even when a
                        // row throws.
                        ActiveAndroid.beginTransaction();
                        try {
                            for (T listItem : elements) {
                                listItem.setOwner(owner);
                                // Positions are set in response order before storing, so a page-2
                                // element at index 4 gets 54.
                                listItem.position = itemCount++;
                                listItem.store();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    } catch (Exception e) {
                        // A failure in cleanup or storing is only printed; the receiver is still
                        // given the fetched elements below.
                        e.printStackTrace();
                    }

                    if (receiver != null) {
                        if (reset)
                            receiver.setElements(elements, false);
                        else receiver.addElements(elements);
                        if (receiver instanceof BaseAdapter)
                            ((BaseAdapter) receiver).setTotalElements(result.total);

                    }
                }
            }.start();
        }


        @Override
        public void failure(RetrofitError err) {
            if (receiver != null) {
                receiver.onError(err, page);
                if (receiver instanceof BaseAdapter)
                    ((BaseAdapter) receiver).setTotalElements(0);
            } else
                err.printStackTrace();
        }
    }
}
