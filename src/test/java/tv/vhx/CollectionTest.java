/*
 * Exercises a collection screen opened from the home rows. The checks cover the season picker on
 * phone and tablet, the About tab, sort order and the play mark after sorting, and opening a video
 * listed after sub-collections. They also cover the offline screen and its retry, the tablet
 * continue-watching button, and that a left screen stops listening on EventBus. The field home
 * holds the activity each test started, and episodes() reads the collection list as one
 * newline-joined string for contains checks. One test changes the viewer's watchlist at the server
 * over HTTP and puts it back in a finally block.
 */
package tv.vhx;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import tv.vhx.browse.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A collection screen: seasons, About, sort, search, the tablet watch button. */
public class CollectionTest extends ScreenTestBase {

    /**
     * Each test sets this first; episodes() and sorted() read from it.
     */
    private HomeActivity home;

    private String episodes() {
        // Items are joined with "\n", so a check like "The Long Road\n10m" can match an item's own
        // two lines.
        return String.join("\n", items(list(home, R.id.collection_list)));
    }

    @Test
    public void seasonPickerShowsTheOtherSeason() {
        home = guestHome();
        openRow(home, "Night Shift");
        // Waits for the first season's episodes and for the header to be shown, since the header
        // is tapped next.
        waitUntil(() -> episodes().contains("Pilot") && home.findViewById(R.id.collection_season_header).isShown());
        tap(home.findViewById(R.id.collection_season_header));
        // On a phone the seasons appear in a dialog holding R.id.list; the tablet test finds them
        // through topDialog instead.
        Dialog seasons = dialogShowing(R.id.list);
        tap(withText(root(seasons), "Season 2"));
        // Needs Season 2's episode present and Season 1's absent, so the list was replaced, not
        // appended to.
        waitUntil(() -> episodes().contains("New Blood") && !episodes().contains("Pilot"));
    }

    /** Opens the row's collection, sorts it in that order and waits for the given first title. */
    private RecyclerView sorted(String row, String order, String first) {
        home = guestHome();
        openRow(home, row);
        // The sort menu is opened only once loading has ended and queued work has run, so the
        // reorder applies to the loaded items.
        waitUntil(() -> !((BaseAdapter) list(home, R.id.collection_list).getAdapter()).isStillLoading());
        settle();
        menu(home, R.id.action_sort);
        tap(withText(root(topDialog()), order));
        RecyclerView list = list(home, R.id.collection_list);
        // Item 0's first text line equal to the expected title marks the sort as done.
        waitUntil(() -> title(item(list, 0)).equals(first));
        return list;
    }

    @Test
    public void sortReordersTheItems() {
        // Z–A over the three Staff Picks videos gives Pilot, City Lights, Behind the Lens.
        RecyclerView list = sorted("Staff Picks", "Name (Z–A)", "Pilot");
        assertEquals(Arrays.asList("Pilot", "City Lights", "Behind the Lens"), Arrays.asList(
                title(item(list, 0)), title(item(list, 1)), title(item(list, 2))));
    }

    private static String title(View item) {
        return text(item).split("\n")[0];
    }

    @Test
    public void sortedVideosKeepTheirPlayMark() {
        RecyclerView list = sorted("Extras", "Name (A–Z)", "Bloopers");
        // After the A–Z sort of Extras, Bloopers comes first and its play mark must still be
        // shown.
        assertTrue(item(list, 0).findViewById(R.id.browse_cell_play).isShown());
    }

    @Test
    public void aLeftCollectionStopsListening() {
        home = guestHome();
        openRow(home, "Documentaries");
        waitUntil(() -> episodes().contains("Deep Water"));
        // Taken before leaving, because once popped the fragment can no longer be found in
        // main_content.
        android.support.v4.app.Fragment collection = home.getSupportFragmentManager().findFragmentById(R.id.main_content);
        home.onBackPressed();
        waitUntil(() -> home.findViewById(R.id.collection_list) == null);
        // The fragment was registered with the default EventBus; once back has removed it, it must
        // be unregistered.
        assertFalse(EventBus.getDefault().isRegistered(collection));
    }

    @Test
    public void aVideoAfterCollectionsOpensItself() {
        home = guestHome();
        openRow(home, "Extras");
        waitUntil(() -> episodes().contains("Bloopers"));

        // Position 2 in Extras is a video listed after the collection cards; tapping it must open
        // that video.
        tap(item(list(home, R.id.collection_list), 2));
        waitUntil(() -> text(home.findViewById(R.id.video_content)).contains("Bloopers"));
    }

    @Test
    public void aboutTabShowsTheDescription() {
        home = guestHome();
        // The Staff Picks card in the Extras row opens the collection screen that has tabs.
        tap(withText(row(home, "Extras"), "Staff Picks"));
        waitUntil(() -> home.findViewById(R.id.collection_tabs) != null && home.findViewById(R.id.collection_tabs).isShown());
        tap(withText(home.findViewById(R.id.collection_tabs), "About"));
        waitUntil(() -> text(root(home)).contains("What the studio is watching."));
    }

    @Test
    public void anEmptiedWatchlistLeavesItsScreen() throws Exception {
        home = viewerHome();
        openRow(home, "My List");
        waitUntil(() -> episodes().contains("Deep Water"));
        try {
            // Removes 104 and 109 from Vera's list at the server while her My List screen is open;
            // the finally block adds both back.
            watchlist("DELETE", 104);
            watchlist("DELETE", 109);
            // The first item still on screen opens New Blood; on back, the list screen must close.
            tap(item(list(home, R.id.collection_list), 0));
            waitUntil(() -> text(home.findViewById(R.id.video_content)).contains("New Blood"));
            home.onBackPressed();
            waitUntil(() -> home.findViewById(R.id.collection_list) == null);
        } finally {
            watchlist("PUT", 109);
            watchlist("PUT", 104);
        }
    }

    /** Changes Vera's list at the server, as another of her devices does. */
    private void watchlist(String method, long video) throws Exception {
        // The server names videos by their full URL, both in the DELETE query and in the PUT body.
        String href = server.baseUrl() + "/videos/" + video;
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/me/watchlist"
                + (method.equals("DELETE") ? "?video=" + href : "")).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + Preferences.with(context).getTokenHolder().getAccessToken());
        if (method.equals("PUT")) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(("{\"video\": \"" + href + "\"}").getBytes("UTF-8"));
        }
        // Both methods must answer 204, so the restores in the finally block are checked too.
        assertEquals(204, connection.getResponseCode());
    }

    @Test
    public void anUnreachableServerShowsTheOfflineScreenThatRetries() throws Exception {
        home = viewerHome();
        // The server is cut off only after the home rows have loaded, so it is opening the
        // collection that fails.
        serverUnreachable(true);
        openRow(home, "The Long Road");
        waitUntil(() -> text(root(home)).contains("No internet connection\nTry again"));
        serverUnreachable(false);
        tap(withText(root(home), "Try again"));
        // Retry must remove the offline text and show the collection's video with its second line.
        waitUntil(() -> !text(root(home)).contains("Try again") && episodes().contains("The Long Road\n10m"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletPicksSeasonsFromAList() {
        home = guestHome();
        openRow(home, "Night Shift");
        waitUntil(() -> episodes().contains("Pilot") && home.findViewById(R.id.collection_season_header).isShown());
        tap(home.findViewById(R.id.collection_season_header));
        tap(withText(root(topDialog()), "Season 2"));
        waitUntil(() -> episodes().contains("New Blood") && !episodes().contains("Pilot"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletOffersToContinueWatching() {
        home = viewerHome();
        // On tablet, Night Shift's Season 1 card opens a screen whose watch button reads Continue
        // watching for Vera and leads to Rounds.
        tap(withText(row(home, "Night Shift"), "Season 1"));
        waitUntil(() -> home.findViewById(R.id.collection_watch_trailer) != null && home.findViewById(R.id.collection_watch_trailer).isShown());
        assertEquals("Continue watching", ((android.widget.TextView) home.findViewById(R.id.collection_watch_trailer_text)).getText().toString());
        tap(home.findViewById(R.id.collection_watch_trailer));
        waitUntil(() -> text(home.findViewById(R.id.video_content)).contains("Rounds"));
    }
}
