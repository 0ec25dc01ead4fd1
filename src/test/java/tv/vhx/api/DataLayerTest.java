/*
 * Tests the data layer against the test server. It covers DBManager loads that answer from the
 * database at once and also fetch fresh lists, and Gson reading of partial and mixed payloads. It
 * also covers token maps, preferences, and the retry after an expired token. Receiver stands in
 * for a list screen and records each setElements call. Its fresh flag turns true on the first page
 * not taken from the database, or on addElements, and the tests poll it with waitUntil. A loader
 * returns false when nothing was cached and true once the fetched page has been stored.
 */
package tv.vhx.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import tv.vhx.AppTestBase;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXComment;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataLayerTest extends AppTestBase {

    /** Records what the data layer hands a list screen. */
    static class Receiver<T> implements ListReceiver<T> {
        /**
         * One copy per setElements call, kept in call order: pages.get(0) is the first list handed
         * over and last() the newest.
         */
        final List<List<T>> pages = new ArrayList<>();
        final List<Boolean> fromDB = new ArrayList<>();
        /**
         * volatile so that a value written from a callback thread is seen by the waitUntil polling
         * loop.
         */
        volatile boolean fresh;
        private final Context context;

        Receiver(Context context) {
            this.context = context;
        }

        @Override
        public synchronized void setElements(List<T> elements, boolean isFromDB) {
            pages.add(new ArrayList<>(elements));
            fromDB.add(isFromDB);
            // The |= keeps fresh true once set; a database page arriving after a network page does
            // not clear it.
            fresh |= !isFromDB;
        }

        @Override
        public void addElements(List<T> elements) {
            // Only marks the receiver fresh; the appended elements themselves are not recorded.
            fresh = true;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void onError(RetrofitError error, int errorPage) {
            // Any error fails the test, thrown on whichever thread delivers it.
            throw new AssertionError(error);
        }

        List<T> last() {
            // Throws when nothing has been handed over yet, so callers wait for fresh or check
            // pages first.
            return pages.get(pages.size() - 1);
        }
    }

    /**
     * Fetches the token synchronously; unlike ScreenTestBase.signIn it stores no display name.
     */
    private void signIn(String email, String password) {
        Preferences.with(context).setUserEmail(email);
        Preferences.with(context).setToken(RestClient.getApiService().fetchToken(RestClient.getLoginMap(context, null, password)));
    }

    private static List<Long> ids(List<? extends VHXListItem> items) {
        List<Long> ids = new ArrayList<>();
        for (VHXListItem item : items) {
            ids.add(item.vhxId);
        }
        return ids;
    }

    @Test
    public void libraryAndPackageAreStoredAndLoadedBackInOrder() {
        signIn("viewer@example.com", "password");
        final Receiver<VHXItem> library = new Receiver<>(context);
        // false because nothing is cached yet, so rows reach the receiver only when the fetch
        // completes.
        assertFalse(DBManager.loadLibrary(library, 1));
        waitUntil(() -> library.fresh);
        List<Long> fetched = new ArrayList<>();
        for (VHXItem item : library.last()) {
            fetched.add(item.vhxId);
        }

        Receiver<VHXItem> cached = new Receiver<>(context);
        // The second load finds the stored page and hands it over before returning true, which is
        // why pages.get(0) can be read at once; its ids must match the fetched ones in the same
        // order.
        assertTrue(DBManager.loadLibrary(cached, 1));
        List<Long> stored = new ArrayList<>();
        for (VHXItem item : cached.pages.get(0)) {
            stored.add(item.vhxId);
        }
        assertEquals(fetched, stored);

        // Item 2 is expected to have been stored by the library fetch above and to be a package.
        VHXItem bundle = DBManager.get(VHXItem.class, 2);
        assertTrue(bundle.isPackage());
        final Receiver<VHXVideo> videos = new Receiver<>(context);
        assertFalse(DBManager.loadPackage(videos, bundle));
        waitUntil(() -> videos.fresh);
        assertEquals(java.util.Arrays.asList(106L, 109L, 110L), ids(videos.last()));
        Receiver<VHXVideo> cachedVideos = new Receiver<>(context);
        assertTrue(DBManager.loadPackage(cachedVideos, bundle));
        assertEquals(java.util.Arrays.asList(106L, 109L, 110L), ids(cachedVideos.pages.get(0)));
        Receiver<VHXVideo> secondPage = new Receiver<>(context);
        // Page 2 hands nothing over from the cache, yet it still fetches, which the final wait
        // relies on.
        DBManager.loadPackage(secondPage, bundle, 2);
        assertTrue(secondPage.pages.isEmpty());
        // the cached lists are fetched again too; done before the next test stops the server
        waitUntil(() -> cached.fresh && cachedVideos.fresh && secondPage.fresh);
    }

    @Test
    public void aRowThatFailsToStoreLeavesTheDatabaseUsable() {
        ListHolder<VHXVideo> page = new ListHolder<>();
        page.elements = new ArrayList<>();
        page.elements.add(new VHXVideo() {
            @Override
            public void store() {
                throw new IllegalStateException("row not stored");
            }
        });
        Receiver<VHXVideo> rec = new Receiver<>(context);
        // Feeds the fetch callback a page directly, with a row whose store() throws; the callback
        // must still hand the page to the receiver.
        new DBManager.FetchListCallback<VHXVideo>(rec, null, 1).success(page, new Response("u", 200, "OK", new ArrayList<>(), null));
        waitUntil(() -> rec.fresh);
        final boolean[] read = {false};
        // The lookup runs on a separate thread and the test passes only when it returns, so a read
        // left blocked by the failed store shows up as a timeout. The one-element array lets the
        // lambda write a result the test thread can read.
        new Thread(() -> read[0] = DBManager.get(VHXVideo.class, 101) == null).start();
        waitUntil(() -> read[0]);
    }

    @Test
    public void rowsWithPartialPayloadsAreStoredWithTheirLinks() {
        Gson gson = RestClient.getBaseGsonBuilder().create();
        VHXVideo advertised = gson.fromJson("{\"id\":901,\"title\":\"Ad\",\"advertising\":{}}", VHXVideo.class);
        advertised.store();
        // The advertising object is empty, yet the row still stores and reads back with its title
        // mapped to name.
        assertEquals("Ad", DBManager.get(VHXVideo.class, 901).name);

        // A product with only an embedded site and links must store; its URI comes from
        // _links.self.href.
        VHXItem product = gson.fromJson("{\"id\":902,\"_embedded\":{\"site\":{\"color\":\"teal-ish\"}},"
                + "\"_links\":{\"self\":{\"href\":\"http://h/products/902\"}}}", VHXItem.class);
        product.store();
        assertEquals("http://h/products/902", DBManager.get(VHXItem.class, 902).getUri());

        VHXCollection untyped = gson.fromJson("{\"id\":903,\"name\":\"Extras\"}", VHXCollection.class);
        // With an owner set but no type in the payload, the collection must still store and read
        // back.
        untyped.setOwner(product);
        untyped.store();
        assertEquals("Extras", DBManager.get(VHXCollection.class, 903).name);
        untyped.position = 7;
        // After updatePosition with a null last argument, the position set to 7 is expected back
        // at 0.
        DBManager.updatePosition(untyped, product, null);
        assertEquals(0, untyped.position);

        // The payload has no id: the id is expected from the items link (904), and the
        // collection_page href, which has no scheme, must come back as a full http URL.
        VHXCollection linked = gson.fromJson("{\"_links\":{\"items\":{\"href\":\"http://h/collections/904/items\"},"
                + "\"collection_page\":{\"href\":\"h/extras\"}}}", VHXCollection.class);
        linked.store();
        assertEquals(904, linked.vhxId);
        assertEquals("http://h/extras", linked.getDomain());

        VHXComment comment = new VHXComment();
        comment.content = "Nice";
        // A comment with no server id still receives a database id once stored.
        comment.store();
        assertNotNull(comment.getId());
    }

    @Test
    public void aPlayStateWithNoDurationDrawsNoProgressBar() {
        VHXVideo video = RestClient.getBaseGsonBuilder().create().fromJson(
                "{\"id\":905,\"is_free\":true,\"_embedded\":{\"play_state\":{\"timecode\":5,\"duration\":0}}}", VHXVideo.class);
        video.thumbnail_medium = "http://h/905.jpg";
        // A timecode of 5 with a duration of 0 must not add a blend to the thumbnail URL, so no
        // progress bar is drawn.
        assertFalse(video.getListThumbnail(context).contains("blend"));
    }

    @Test
    public void serverTimesInUtcAreReadAsUtc() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is moved off UTC so that a parser ignoring the trailing Z would give a
        // different instant; finally puts it back for the other tests.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            VHXVideo video = RestClient.getBaseGsonBuilder().create().fromJson("{\"created_at\":\"2016-01-12T09:00:00.000Z\"}", VHXVideo.class);
            assertEquals(1452589200000L, video.createdAt.getTime());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theRawResponseOfAFileUrlIsHandedBack() {
        signIn("viewer@example.com", "password");
        // The call hands back the raw retrofit Response rather than a parsed body, so the status
        // is read from it.
        Object raw = RestClient.getApiService().fetchVideoUrlHeader("videos/101/files?format=mp4");
        assertEquals(200, ((Response) raw).getStatus());
    }

    @Test
    public void subCollectionsComeBackCollectionsFirstWithTheirPositions() {
        // Plain Gson is enough to read just an id and a type.
        VHXCollection mixed = new Gson().fromJson("{\"id\":50,\"type\":\"category\"}", VHXCollection.class);
        final Receiver<VHXListItem> rec = new Receiver<>(context);
        assertFalse(DBManager.loadSubCollections(rec, 1, mixed, 1));
        waitUntil(() -> rec.fresh);
        // Collections come first (30, 20), then videos (111, 112), in both the fetched and the
        // cached page.
        assertEquals(java.util.Arrays.asList(30L, 20L, 111L, 112L), ids(rec.last()));

        Receiver<VHXListItem> cached = new Receiver<>(context);
        assertTrue(DBManager.loadSubCollections(cached, 1, mixed, 1));
        List<VHXListItem> stored = cached.pages.get(0);
        assertEquals(java.util.Arrays.asList(30L, 20L, 111L, 112L), ids(stored));
        assertTrue(stored.get(0) instanceof VHXCollection);
        assertTrue(stored.get(2) instanceof VHXVideo);
        // The fourth entry keeps position 3, its place in the combined list counting from 0.
        assertEquals(3, stored.get(3).position);
        waitUntil(() -> cached.fresh);
    }

    @Test
    public void mixedListsPickTheClassOfEachEntryAndSkipFiles() {
        // The registered ListHolderDeserializer chooses a class for each entry from its type
        // field.
        Gson gson = RestClient.getBaseGsonBuilder().registerTypeAdapter(ListHolder.class, new ListHolderDeserializer()).create();
        String json = "{\"count\":3,\"total\":7,\"_links\":{\"self\":{\"href\":\"http://h/collections/5/items\"}},"
                + "\"_embedded\":{\"items\":[{\"id\":1,\"type\":\"video\",\"title\":\"A\"},{\"id\":2,\"type\":\"file\"},"
                + "{\"id\":3,\"type\":\"series\",\"name\":\"S\"}]}}";
        ListHolder<VHXListItem> holder = gson.fromJson(json, new TypeToken<ListHolder<VHXListItem>>() {}.getType());
        assertEquals(2, holder.elements.size());
        assertTrue(holder.elements.get(0) instanceof VHXVideo);
        assertTrue(holder.elements.get(1) instanceof VHXCollection);
        // The file entry is dropped and both counts are lowered by one: count 3 becomes 2, total 7
        // becomes 6.
        assertEquals(2, holder.count);
        assertEquals(6, holder.total);
        assertEquals("http://h/collections/5/items", holder.getHmURI());

        ListHolder<VHXVideo> empty = gson.fromJson("{}", new TypeToken<ListHolder<VHXVideo>>() {}.getType());
        // An empty object yields a count of -1, an empty rather than null list, and an empty hm
        // URI.
        assertEquals(-1, empty.count);
        assertTrue(empty.elements.isEmpty());
        assertEquals("", empty.getHmURI());
    }

    @Test
    public void tokenRequestsCarryTheClientOfTheDeviceOrTheRefreshToken() {
        // With no stored token, the map asks for client credentials and carries the phone client
        // id.
        Map<String, String> phone = RestClient.getTokenMap(context);
        assertEquals("client_credentials", phone.get("grant_type"));
        assertEquals(context.getString(R.string.client_id), phone.get("client_id"));

        // The television qualifier switches the code map to the Android TV client id; the Fire TV
        // feature flag then switches the client secret.
        RuntimeEnvironment.setQualifiers("+television");
        assertEquals(context.getString(R.string.atv_client_id), RestClient.getCodeMap(context).get("client_id"));
        shadowOf(context.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        assertEquals(context.getString(R.string.ftv_client_secret), RestClient.getCodeMap(context).get("client_secret"));

        TokenHolder signedIn = new TokenHolder();
        signedIn.setAccessToken("a");
        signedIn.setRefreshToken("r");
        Preferences.with(context).setToken(signedIn);
        // Once a token with a refresh token is stored, the map uses the refresh grant and carries
        // no client id.
        Map<String, String> refresh = RestClient.getTokenMap(context);
        assertEquals("refresh_token", refresh.get("grant_type"));
        assertEquals("r", refresh.get("refresh_token"));
        assertNull(refresh.get("client_id"));
    }

    @Test
    public void signedInTokenWinsOverThePublicOneUntilEverythingIsCleared() {
        Preferences prefs = Preferences.with(context);
        TokenHolder publicToken = new TokenHolder();
        publicToken.setAccessToken("public");
        prefs.setPublicToken(publicToken);
        // A public token on its own counts as having a token but not as being logged in.
        assertEquals("public", prefs.getTokenHolder().getAccessToken());
        assertTrue(prefs.hasToken());
        assertFalse(prefs.isLoggedIn());

        TokenHolder signedIn = new TokenHolder();
        signedIn.setAccessToken("mine");
        signedIn.setRefreshToken("refresh");
        prefs.setToken(signedIn);
        assertEquals("mine", prefs.getTokenHolder().getAccessToken());
        assertTrue(prefs.isLoggedIn());

        // clearAll drops both tokens, yet the base URL still points at the test server.
        prefs.clearAll();
        assertFalse(prefs.hasToken());
        assertFalse(prefs.isLoggedIn());
        assertEquals(server.baseUrl(), prefs.getBaseUrl());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRetried() {
        signIn("viewer@example.com", "password");
        TokenHolder expired = Preferences.with(context).getTokenHolder();
        String refreshToken = expired.getRefreshToken();
        // Only the access token is spoiled; the refresh token stays valid so the client can fetch
        // a new access token.
        expired.setAccessToken("expired");
        Preferences.with(context).setToken(expired);

        final List<ListHolder<VHXListItem>> watchlist = new ArrayList<>();
        // The request runs asynchronously; the callback adds the holder to the list, which the
        // test then polls.
        RestClient.getApiService().getWatchlist(server.baseUrl() + "/products/1", new Callback<ListHolder<VHXListItem>>() {
            @Override
            public void success(ListHolder<VHXListItem> holder, Response response) {
                watchlist.add(holder);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> !watchlist.isEmpty());
        // The retried request brings back the watchlist's two items, the stored access token has
        // been replaced, and the refresh token is unchanged.
        assertEquals(2, watchlist.get(0).elements.size());
        TokenHolder now = Preferences.with(context).getTokenHolder();
        assertNotEquals("expired", now.getAccessToken());
        assertEquals(refreshToken, now.getRefreshToken());
    }
}
