/*
 * Tests the platform build's library and package screens. openPackage signs Vera in, starts the
 * app, and waits for the library list to name Documentary Bundle. It then taps that item and waits
 * until the package list has finished loading, so every test begins on that package. The tests
 * sort and search the package, pass on a menu item it does not handle, and check that leaving a
 * subscription whose rows never arrive keeps the library.
 */
package tv.vhx;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import tv.vhx.api.RestClient;
import tv.vhx.browse.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Library and package screens: the home screen of the platform build (mvn -Pplatform, svod_id 0).
 * Run by the platform build only (see PlatformTest).
 */
public class LibraryTest extends ScreenTestBase {

    private HomeActivity home;

    @Before
    public void openPackage() {
        signIn("viewer@example.com", "password", "Vera Viewer");
        home = start();
        waitUntil(() -> home.findViewById(R.id.home_list) != null && items(list(home, R.id.home_list)).toString().contains("Documentary Bundle"));
        RecyclerView library = list(home, R.id.home_list);
        // Scans the items for the one containing the bundle's name and taps the title inside it;
        // break stops at the first match.
        for (int i = 0; i < library.getAdapter().getItemCount(); i++) {
            if (text(item(library, i)).contains("Documentary Bundle")) {
                tap(withText(item(library, i), "Documentary Bundle"));
                break;
            }
        }
        waitUntil(() -> home.findViewById(R.id.package_list) != null
                && !((BaseAdapter) list(home, R.id.package_list).getAdapter()).isStillLoading());
        // settle runs queued work so the loaded list is bound before a test reads it.
        settle();
    }

    private static String title(View item) {
        return text(item).split("\n")[0];
    }

    @Test
    public void packageSortsItsVideos() {
        menu(home, R.id.action_list_filter);
        tap(withText(root(topDialog()), "Name (Z–A)"));
        RecyclerView list = list(home, R.id.package_list);
        // The videos are read as the last three items: with 5 items, first is 2.
        int first = list.getAdapter().getItemCount() - 3;
        waitUntil(() -> title(item(list, first)).equals("The Long Road"));
        assertEquals(Arrays.asList("The Long Road", "High Desert", "Deep Water"),
                Arrays.asList(title(item(list, first)), title(item(list, first + 1)), title(item(list, first + 2))));
    }

    @Test
    public void packageSearchFindsItsVideos() {
        menu(home, R.id.action_list_search);
        waitUntil(() -> home.findViewById(R.id.search_view) != null);
        ((SearchView) home.findViewById(R.id.search_view)).setQuery("High", true);
        ViewPager pager = (ViewPager) home.findViewById(R.id.search_pager);
        waitUntil(() -> text(pager.getChildAt(0)).contains("High Desert"));
    }

    @Test
    public void leavingASubscriptionBeforeItsRowsArriveKeepsTheLibrary() throws Exception {
        home.onBackPressed();
        waitUntil(() -> home.findViewById(R.id.package_list) == null);
        // a server that takes the request and has not answered when the person leaves
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Preferences.with(context).setBaseUrl("http://127.0.0.1:" + slow.getLocalPort());
            // RestClient is rebuilt so it uses the changed base URL.
            RestClient.init(context);
            tap(withText(root(home), "Sample Channel"));
            // Back is pressed while that request is pending, and the browse screen must be gone.
            home.onBackPressed();
            waitUntil(() -> home.findViewById(R.id.browse_list) == null);
        }
        // With the socket closed, the pause and settle give the abandoned request time to end and
        // report back; the library must still show the bundle.
        Thread.sleep(500);
        settle();
        assertTrue(text(root(home)).contains("Documentary Bundle"));
    }

    @Test
    public void packageMenuItemsItDoesNotHandleGoToTheToolbarHandler() {
        // The package screen does not handle action_list_cast, and its list must still be shown
        // afterwards.
        menu(home, R.id.action_list_cast);
        assertTrue(home.findViewById(R.id.package_list).isShown());
    }
}
