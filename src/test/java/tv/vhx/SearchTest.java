/*
 * Opens search as a guest, either from the browse screen's toolbar or from inside a collection,
 * and reads the results from the pager's current tab. search waits for the search view to exist,
 * then submits the query at once. results reads only the tab on show, so a switch to the
 * Collections tab shows up as the pager's current item turning to 1.
 */
package tv.vhx;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;

import tv.vhx.browse.HomeActivity;

import static org.junit.Assert.assertEquals;

/** Search from browse and from a collection, on the Videos and Collections tabs. */
public class SearchTest extends ScreenTestBase {

    private HomeActivity home;

    private void search(String query) {
        // The search view exists only after the toolbar menu action has been handled, so setQuery
        // must wait for it; its second argument true submits the query straight away.
        waitUntil(() -> home.findViewById(R.id.search_view) != null);
        ((SearchView) home.findViewById(R.id.search_view)).setQuery(query, true);
    }

    private ViewPager pager() {
        return (ViewPager) home.findViewById(R.id.search_pager);
    }

    /** What the tab on show lists. */
    private String results() {
        return text(pager().getChildAt(pager().getCurrentItem()));
    }

    @Test
    public void searchFindsVideosAndOpensOne() {
        home = guestHome();
        menu(home, R.id.action_list_search);
        search("Deep");
        waitUntil(() -> results().contains("Deep Water"));
        tap(withText(pager(), "Deep Water"));
        waitUntil(() -> text(home.findViewById(R.id.video_content)).contains("Deep Water"));
    }

    @Test
    public void noVideoResultsSwitchToCollections() {
        home = guestHome();
        menu(home, R.id.action_list_search);
        search("Staff");
        // "Staff" matches no video, so the pager is expected to move on its own to the second tab,
        // index 1, where the collection is listed.
        waitUntil(() -> pager().getCurrentItem() == 1 && results().contains("Staff Picks"));
        tap(withText(pager(), "Staff Picks"));
        waitUntil(() -> home.findViewById(R.id.collection_list) != null && text(home.findViewById(R.id.collection_list)).contains("Behind the Lens"));
    }

    @Test
    public void searchFromACollection() {
        home = guestHome();
        openRow(home, "Documentaries");
        waitUntil(() -> home.findViewById(R.id.collection_list) != null);
        menu(home, R.id.action_search);
        search("City");
        waitUntil(() -> results().contains("City Lights"));
    }
}
