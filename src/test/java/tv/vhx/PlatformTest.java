package tv.vhx;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.vhx.browse.HomeActivity;

import static org.junit.Assert.assertTrue;

/**
 * Routing of the platform build (svod_id 0), run by its own build: mvn -Pplatform test -Dtest=PlatformTest,LibraryTest.
 * Signed in, the launcher opens the library: LibraryTest starts there.
 */
public class PlatformTest extends ScreenTestBase {

    @Test
    public void withoutATokenTheLauncherOpensLogin() {
        LoginActivity login = start();
        assertTrue(login.findViewById(R.id.login_field).isShown());
    }

    /** A collection opened from another has no item to search in: a toast, and back to it. */
    @Test
    public void searchWithoutAnItemGoesBack() {
        signIn("viewer@example.com", "password", "Vera Viewer");
        HomeActivity home = start();
        waitUntil(() -> home.findViewById(R.id.home_list) != null && items(list(home, R.id.home_list)).toString().contains("Sample Channel"));
        tap(withText(item(list(home, R.id.home_list), 0), "Sample Channel"));
        waitUntil(() -> home.findViewById(R.id.browse_list) != null && items(list(home, R.id.browse_list)).toString().contains("Extras"));
        openRow(home, "Extras");
        waitUntil(() -> home.findViewById(R.id.collection_list) != null && items(list(home, R.id.collection_list)).toString().contains("Staff Picks"));
        tap(withText(item(list(home, R.id.collection_list), 0), "Staff Picks"));
        waitUntil(() -> items(list(home, R.id.collection_list)).toString().contains("Behind the Lens"));
        menu(home, R.id.action_search);
        waitUntil(() -> "Could not load search screen".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> home.findViewById(R.id.search_view) == null && items(list(home, R.id.collection_list)).toString().contains("Behind the Lens"));
    }
}
